package com.android.base;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.base.controller.BaseActivity;
import com.android.base.controller.BaseController;
import com.android.base.helper.Pref;
import com.android.base.view.OverlayFragment;
import com.android.base.view.RecyclerView;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.application.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFrameworkTest {

    public static class Host extends BaseActivity {
    }

    public static class Page extends BaseController {
        boolean keep;

        @Override
        public boolean isGestureEnabled() {
            return keep;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void navigatorStackAndBack() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Page first = new Page();
        Page second = new Page();
        host.loadRootFragment(first);
        idle();
        List<Object> results = new ArrayList<>();
        first.open(second.setResultListener(result -> results.add(result.getValue())));
        idle();
        assertSame(second, host.getNavigator().getTopFragment());
        assertTrue(first.isHidden());

        second.keep = true;
        host.onBackPressed();
        idle();
        assertSame("a page that takes back stays open", second, host.getNavigator().getTopFragment());

        second.keep = false;
        second.setResult(7);
        host.onBackPressed();
        idle();
        assertSame(first, host.getNavigator().getTopFragment());
        assertFalse(first.isHidden());
        assertEquals(Arrays.asList((Object) 7), results);

        host.getNavigator().clear();
        idle();
        assertNull(host.getNavigator().getTopFragment());
        host.onBackPressed();
        assertTrue("with no page left back falls to the activity", host.isFinishing());
    }

    @Test
    public void prefRemembersObjectsAsJson() {
        App.getUserStore().setUserId("42").setAccessKey("key_42").save();
        User stored = Pref.get(User.class);
        assertEquals("42", stored.getUserId());
        assertEquals("key_42", stored.getAccessKey());
    }

    @Test
    public void recyclerAdapterBindsItsList() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        List<String> items = Arrays.asList("a", "b", "c");
        list.setAdapter(new RecyclerView.BaseAdapter(items, (parent, viewType) ->
                new RecyclerView.BaseViewHolder(parent, android.R.layout.simple_list_item_1) {
                    @Override
                    public void bindViews() {
                    }

                    @Override
                    public void bindData(int position) {
                        ((TextView) itemView).setText((String) getItem(position));
                    }
                }));
        FrameLayout root = host.findView(host.getContainerId());
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 1000);
        assertEquals(3, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void overlayBuilderShowsAndDismisses() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        boolean[] confirmed = {false};
        OverlayFragment dialog = OverlayFragment.messageBuilder("message")
                .setNegativeButton("go")
                .setNegativeListener(() -> confirmed[0] = true)
                .show(host);
        idle();
        assertTrue(dialog.isAdded());
        TextView message = dialog.getView().findViewById(R.id.base_alert_message);
        assertEquals("message", message.getText().toString());
        ViewGroup actions = dialog.getView().findViewById(R.id.base_alert_actions_parent);
        actions.getChildAt(0).performClick();
        idle();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isAdded());
    }
}

/*
 * A Robolectric test of OverlayFragment on a bare BaseActivity. It shows a message dialog, checks
 * its text, clicks its only action and checks that the listener ran and the dialog left. It then
 * shows an empty overlay, recreates the activity and checks that the overlay comes back with its
 * views. The test idles the main looper after each step so that fragment transactions have run
 * before the asserts.
 */
package com.android.base;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.controller.BaseActivity;
import com.android.base.view.OverlayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFrameworkTest {

    public static class Host extends BaseActivity {
    }

    /**
     * Fragment commits and dismissals are posted to the main looper, so the test drains the looper
     * before each assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlayBuilderShowsAndDismisses() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        // An array is used so the lambda can set the flag while the variable itself stays
        // effectively final.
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
        // The dialog has only its negative button, so the first child of the actions row is "go".
        actions.getChildAt(0).performClick();
        idle();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isAdded());

        OverlayFragment.builder().show(host);
        idle();
        // recreate destroys and rebuilds the activity, and the fragment manager's saved state
        // carries the overlay over to the new instance.
        controller.recreate();
        idle();
        // the system brings the overlay back on the new activity through the empty constructor
        OverlayFragment restored = (OverlayFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertNotNull(restored.getView().findViewById(R.id.base_alert_actions_parent));
    }
}

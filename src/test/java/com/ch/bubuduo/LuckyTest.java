package com.ch.bubuduo;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.controller.BaseController;
import com.android.base.net.NetConfig;
import com.android.base.view.OverlayFragment;
import com.android.base.view.RecyclerView;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.controller.LuckyCardController;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.home.LuckyFragment;
import com.ch.bubuduo.model.TipItem;
import com.ch.bubuduo.remote.model.VmLuckyIndex;
import com.qq.e.comm.GdtStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Lucky tab: the card list, the ad gate before a card, the scratch card and its result. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuckyTest extends AppTest {
    private MainActivity activity;
    private LuckyFragment lucky;

    @After
    public void restore() {
        GdtStandIn.failLoads = false;
        System.setProperty(NetConfig.SERVER_PROPERTY, server.getBaseUrl());
    }

    @Test
    public void listShowsCardsTotalAndTickingCountdown() {
        openLucky(1);
        assertEquals(5, cards().size());
        assertEquals(String.valueOf(drawnGold), text(lucky, R.id.total_gold));
        View first = list().getChildAt(0);
        assertEquals(cards().get(0).desc, ((TextView) first.findViewById(R.id.title)).getText().toString());
        waitUntil("the card image", () -> ((ImageView) first.findViewById(R.id.image)).getDrawable() != null);
        assertEquals(View.GONE, lucky.getView().findViewById(R.id.none_container).getVisibility());
        String countDown = text(lucky, R.id.count_down);
        idle(2000);
        assertNotEquals(countDown, text(lucky, R.id.count_down));
        clickCard(0);
        assertTrue("one card used: no ad gate", top() instanceof LuckyCardController);
    }

    @Test
    public void adGateEveryNumCardsWatchedWinsSkippedDoesNot() {
        openLucky(3);
        clickCard(0);
        assertFalse("the ad plays first", top() instanceof LuckyCardController);
        List<TipItem> won = grid();
        List<TipItem> icons = won.stream().filter(i -> i.type == 1).collect(Collectors.toList());
        assertEquals("watched: three same icons", 3, icons.size());
        assertTrue(icons.stream().allMatch(i -> i.text.equals(icons.get(0).text) && i.text.startsWith("icon/")));
        assertEquals(6, won.stream().filter(i -> i.type == 0 && i.text.startsWith("icon_gray/")).count());
        top().getView().findViewById(R.id.back).performClick();
        waitUntil("an untouched card closes", () -> top() instanceof HomeController);

        GdtStandIn.failLoads = true;
        VmLuckyIndex.VmLucky card = clickCard(0);
        List<TipItem> lost = grid();
        assertEquals("skipped: the amount and one icon", 1, lost.stream().filter(i -> i.type == 1).count());
        View grid = top().getView().findViewById(R.id.recycler);
        assertTrue(shownTexts(grid).contains(String.valueOf(card.gold / 5)));
    }

    @Test
    public void scratchingClaimsTheCardAndTheListCountsIt() {
        openLucky(0);
        // the smallest card loses a one-digit amount without an ad
        clickCard(cards().indexOf(cards().stream().min(Comparator.comparingInt(c -> c.gold)).get()));
        assertTrue("no card used: no ad gate", top() instanceof LuckyCardController);
        LuckyCardController card = (LuckyCardController) top();
        grid();
        card.getView().findViewById(R.id.help).performClick();
        clickOnly(R.layout.base_overlay_alert, "刮中3个相同图案即可中奖");

        View scratch = card.getView().findViewById(R.id.scratch_view);
        stroke(scratch, 150);
        card.getView().findViewById(R.id.back).performClick();
        clickOnly(R.layout.base_overlay_alert, "还有卡片没有刮完");
        idle(1000);
        assertNull("not yet complete", overlay(R.layout.overlay_lucky, ""));
        assertSame(card, top());

        scratchAll(scratch);
        waitUntil("the result overlay", () -> overlay(R.layout.overlay_lucky, "") != null);
        View result = overlay(R.layout.overlay_lucky, "");
        String gold = ((TextView) result.findViewById(R.id.gold)).getText().toString();
        waitUntil("the overlay's ad", () -> ((ViewGroup) result.findViewById(R.id.ad_container)).getChildCount() > 0);
        result.findViewById(R.id.close).performClick();
        waitUntil("the card closes", () -> top() instanceof HomeController);
        assertEquals(5, cards().size());
        assertEquals(gold, text(lucky, R.id.total_gold));
    }

    @Test
    public void failedClaimShowsTheErrorAndKeepsTheCard() throws Exception {
        openLucky(0);
        clickCard(0);
        LuckyCardController card = (LuckyCardController) top();
        grid();
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(NetConfig.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        scratchAll(card.getView().findViewById(R.id.scratch_view));
        waitUntil("the error", () -> "当前网络不可用，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        idle(1000);
        assertNull(overlay(R.layout.overlay_lucky, ""));
        assertSame(card, top());
        assertEquals(6, cards().size());
    }

    private int drawnGold;

    private void openLucky(int used) {
        activity = launch();
        waitUntil("the home page", () -> top() instanceof HomeController);
        waitUntil("the ad config", () -> AdInfoProvider.getNativeAd() != null);
        for (int index = 1; index <= used; index++) {
            drawnGold += Integer.parseInt(post("walk/lucky/get/reward", "index=" + index).replaceAll(".*\"result\":(\\d+).*", "$1"));
        }
        lucky = openTab(activity, 1, LuckyFragment.class);
        waitUntil("the cards", () -> list().getChildCount() > 0);
    }

    /** Clicks the home tab at index and answers its page once shown. */
    static <T extends BaseController> T openTab(MainActivity activity, int index, Class<T> type) {
        waitUntil("the home page", () -> activity.getNavigator().getTopFragment() instanceof HomeController);
        HomeController home = (HomeController) activity.getNavigator().getTopFragment();
        TabLayout tabs = home.getView().findViewById(R.id.home_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        waitUntil("the tab", () -> home.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isVisible()));
        return type.cast(home.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private RecyclerView list() {
        return lucky.getView().findViewById(R.id.recycler);
    }

    @SuppressWarnings("unchecked")
    private List<VmLuckyIndex.VmLucky> cards() {
        return (List<VmLuckyIndex.VmLucky>) list().getBaseAdapter().getItems();
    }

    private VmLuckyIndex.VmLucky clickCard(int position) {
        list().scrollToPosition(position);
        waitUntil("the card shown", () -> list().getLayoutManager().findViewByPosition(position) != null);
        list().getLayoutManager().findViewByPosition(position).performClick();
        return cards().get(position);
    }

    @SuppressWarnings("unchecked")
    private List<TipItem> grid() {
        waitUntil("the scratch card", () -> top() instanceof LuckyCardController && top().getView() != null);
        RecyclerView grid = top().getView().findViewById(R.id.recycler);
        waitUntil("the grid", () -> grid.getAdapter().getItemCount() == 9 && grid.getChildCount() == 9);
        return (List<TipItem>) grid.getBaseAdapter().getItems();
    }

    /** Clicks the one button of the alert showing this text; it closes. */
    private void clickOnly(int layoutId, String text) {
        waitUntil(text, () -> overlay(layoutId, text) != null);
        ViewGroup buttons = overlay(layoutId, text).findViewById(R.id.base_alert_actions_parent);
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        waitUntil(text + " closes", () -> overlay(layoutId, text) == null);
    }

    private static void scratchAll(View view) {
        for (int y = 0; y <= view.getHeight(); y += 20) {
            stroke(view, y);
        }
    }

    /** A finger drawn across the view at height y. */
    private static void stroke(View view, float y) {
        drag(view, 0, y, view.getWidth(), y);
    }

    /** A finger drawn over the view in steps of 20 px. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (float step = 20, n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / step, i = 1; i <= n; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(10);
    }

    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The view of the overlay of this layout showing this text ("" for any). */
    View overlay(int layoutId, String text) {
        return overlay(activity, layoutId, text);
    }

    static View overlay(MainActivity activity, int layoutId, String text) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OverlayFragment && ((OverlayFragment) f).layoutId == layoutId && f.getView() != null)
                .map(Fragment::getView).filter(v -> text.isEmpty() || shownTexts(v).contains(text)).findFirst().orElse(null);
    }

    private BaseController top() {
        return activity.getNavigator().getTopFragment();
    }

    static String text(BaseController page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Posts a form to the stand-in backend as the app's account; the reply's body. */
    static String post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("accessKey", App.getUserStore().getAccessKey());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

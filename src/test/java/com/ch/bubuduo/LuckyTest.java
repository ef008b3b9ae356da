/*
 * Tests the Lucky tab: the scratch-card list with its total and countdown, the ad gate before some
 * cards, and scratching and claiming a card. openLucky first claims a given number of cards
 * directly on the server through gold(), and drawn keeps the sum. The list and total therefore
 * start from a known state. Touch drags on the scratch view play the finger. GdtStandIn.failLoads
 * and the server address property are changed by one test and restored after each.
 */
package com.ch.bubuduo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.controller.BaseController;
import com.android.base.net.NetConfig;
import com.android.base.view.RecyclerView;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.controller.LuckyCardController;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.home.LuckyFragment;
import com.ch.bubuduo.model.TipItem;
import com.ch.bubuduo.remote.model.VmLuckyIndex.VmLucky;
import com.qq.e.comm.GdtStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Lucky tab: the card list, the ad gate before a card, the scratch card and its result. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuckyTest extends AppTest {
    private LuckyFragment lucky;
    /**
     * Sum of the gold from every card claimed through draw; total_gold must equal it.
     */
    private int drawn;

    @After
    public void restore() {
        // Undoes the ad-failure switch and the unreachable server address that a test may have
        // set.
        GdtStandIn.failLoads = false;
        System.setProperty(NetConfig.SERVER_PROPERTY, server.getBaseUrl());
    }

    @Test
    public void listShowsCardsTotalCountdownAndReloadsAtZero() {
        openLucky(1);
        // With one card claimed, five cards remain listed.
        assertEquals(5, cards().size());
        assertEquals(String.valueOf(drawn), text(lucky, R.id.total_gold));
        View first = list().getChildAt(0);
        assertEquals(cards().get(0).desc, ((TextView) first.findViewById(R.id.title)).getText().toString());
        waitUntil("the image", () -> ((ImageView) first.findViewById(R.id.image)).getDrawable() != null);
        String countDown = text(lucky, R.id.count_down);
        idle(2000);
        // The countdown text must change after 2 s of idling.
        assertNotEquals(countDown, text(lucky, R.id.count_down));
        // A second claim on the server; after an hour the countdown reaches zero and the list
        // reloads with 4 cards and the new total.
        draw(2);
        idle(60 * 60 * 1000);
        waitUntil("the reload at zero", () -> cards().size() == 4 && text(lucky, R.id.total_gold).equals("" + drawn));
        clickCard(0);
        assertTrue("two cards used: no ad gate", top() instanceof LuckyCardController);
    }

    @Test
    public void adGateEveryNumCardsWatchedWinsSkippedDoesNotAndAFailedClaimKeepsTheCard() throws Exception {
        // With three cards used, opening one shows the ad first. The won grid has exactly three
        // type-1 items, and every non-zero-type item shares one text.
        openLucky(3);
        clickCard(0);
        assertFalse("the ad plays first", top() instanceof LuckyCardController);
        List<TipItem> won = grid();
        assertEquals("watched: three same icons", 3, won.stream().filter(i -> i.type == 1).count());
        assertEquals(1, won.stream().filter(i -> i.type != 0).map(i -> i.text).distinct().count());
        // Going back with nothing scratched closes the card.
        top().getView().findViewById(R.id.back).performClick();
        waitUntil("an untouched card closes", () -> top() instanceof HomeController);

        // A failed ad load counts as skipped: one type-1 item, with the amount card.gold / 5
        // shown. For example, gold 100 shows "20".
        GdtStandIn.failLoads = true;
        VmLucky card = clickCard(0);
        assertEquals("skipped: the amount and one icon", 1, grid().stream().filter(i -> i.type == 1).count());
        assertNotNull(find(top().getView().findViewById(R.id.recycler), "" + card.gold / 5));

        // Binds a free port and closes it, so the server address points at a port with no
        // listener. The claim then fails with the network-error toast, no result shows, the card
        // stays on top and the list still holds 3.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(NetConfig.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        BaseController page = top();
        scratchAll(page.getView().findViewById(R.id.scratch_view));
        waitUntil("the error", () -> "当前网络不可用，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        idle(1000);
        assertNull(overlay(R.id.gold));
        assertSame(page, top());
        assertEquals(3, cards().size());
    }

    @Test
    public void scratchingClaimsTheCardAndTheListCountsIt() {
        openLucky(0);
        // the smallest card loses a one-digit amount without an ad
        clickCard(cards().indexOf(cards().stream().min(Comparator.comparingInt(c -> c.gold)).get()));
        assertTrue("no card used: no ad gate", top() instanceof LuckyCardController);
        BaseController card = top();
        grid();
        // Help shows a one-button dialog.
        card.getView().findViewById(R.id.help).performClick();
        clickOnly("刮中3个相同图案即可中奖");
        View scratch = card.getView().findViewById(R.id.scratch_view);
        // A single stroke at y=150 does not finish the card, so back asks to keep scratching and
        // no result appears.
        drag(scratch, 0, 150, scratch.getWidth(), 150);
        card.getView().findViewById(R.id.back).performClick();
        clickOnly("还有卡片没有刮完");
        idle(1000);
        assertNull("not yet complete", overlay(R.id.gold));

        // A full scratch shows the result with its ad. Closing it returns home with 5 cards and a
        // total equal to that gold, since drawn is 0 here.
        scratchAll(scratch);
        waitUntil("the result", () -> overlay(R.id.gold) != null);
        View result = overlay(R.id.gold);
        String gold = ((TextView) result.findViewById(R.id.gold)).getText().toString();
        waitUntil("its ad", () -> ((ViewGroup) result.findViewById(R.id.ad_container)).getChildCount() > 0);
        result.findViewById(R.id.close).performClick();
        waitUntil("the card closes", () -> top() instanceof HomeController);
        assertEquals(5, cards().size());
        assertEquals(gold, text(lucky, R.id.total_gold));
    }

    private void openLucky(int used) {
        launch();
        waitUntil("the ad config", () -> AdInfoProvider.getScratchCardAd() != null && App.getUserStore().getAccessKey() != null);
        // Claims cards 1 to used, in order, before the tab opens.
        for (int index = 1; index <= used; index++) {
            draw(index);
        }
        lucky = openTab(1, LuckyFragment.class);
        waitUntil("the cards", () -> list().getChildCount() > 0);
    }

    private void draw(int index) {
        drawn += gold(index);
    }

    /** Claims card index on the stand-in, as from another device: its gold. */
    static int gold(int index) {
        // The regex keeps the digits after "result": in the reply. For example,
        // {"code":0,"result":37} gives 37.
        return Integer.parseInt(post("walk/lucky/get/reward", "index=" + index).replaceAll(".*\"result\":(\\d+).*", "$1"));
    }

    private RecyclerView list() {
        return lucky.getView().findViewById(R.id.recycler);
    }

    @SuppressWarnings("unchecked")
    private List<VmLucky> cards() {
        return (List<VmLucky>) list().getBaseAdapter().getItems();
    }

    private VmLucky clickCard(int position) {
        // Scrolls first, since findViewByPosition returns null for a position that is not laid
        // out.
        list().scrollToPosition(position);
        waitUntil("the card", () -> list().getLayoutManager().findViewByPosition(position) != null);
        list().getLayoutManager().findViewByPosition(position).performClick();
        return cards().get(position);
    }

    @SuppressWarnings("unchecked")
    private List<TipItem> grid() {
        // Waits for the scratch-card page and its full grid of 9 items before reading them.
        waitUntil("the scratch card", () -> top() instanceof LuckyCardController && top().getView() != null);
        RecyclerView grid = top().getView().findViewById(R.id.recycler);
        waitUntil("the grid", () -> grid.getChildCount() == 9);
        return (List<TipItem>) grid.getBaseAdapter().getItems();
    }

    private void clickOnly(String text) {
        waitUntil(text, () -> overlay(text) != null);
        // The dialog found by its text must have exactly one button; it is clicked, and the dialog
        // must close.
        ViewGroup buttons = overlay(text).findViewById(R.id.base_alert_actions_parent);
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        waitUntil(text + " closes", () -> overlay(text) == null);
    }

    private static void scratchAll(View view) {
        // Horizontal strokes every 20 px from top to bottom inclusive. For example, height 300
        // gives 16 strokes, at y = 0, 20, …, 300.
        for (int y = 0; y <= view.getHeight(); y += 20) {
            drag(view, 0, y, view.getWidth(), y);
        }
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // n = longer axis / 20, so moves fall about 20 px apart. Width 400 gives n = 20; n = 7.5
        // gives 7 moves, and UP covers the last gap. All events share time t, and idle(10) lets
        // posted work run.
        for (float n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 20, i = 1; i <= n; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(10);
    }
}

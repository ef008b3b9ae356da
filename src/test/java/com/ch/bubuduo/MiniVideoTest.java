/*
 * Exercises the Look tab's short-video features in the Robolectric sandbox: the shared news cache,
 * the two-column grid with pull-to-refresh and load-more, the error view with its retry button,
 * and the full-screen pager's playback. setUp clears the cache singleton and gives every
 * ShadowMediaPlayer media info, and it records each player as it is created so tests can check
 * their states in creation order. Grid tests reach the page through openLook, which calls
 * HomeController's private showTab. Because data arrives asynchronously from the test server, they
 * then poll with waitUntil rather than asserting at once.
 */
package com.ch.bubuduo;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.android.base.util.LoadCallback;
import com.android.base.view.RecyclerView;
import com.ch.bubuduo.config.NewsCache;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.minivideo.MiniVideoController;
import com.ch.bubuduo.model.HomeTab;
import com.ch.bubuduo.model.VmNews;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

/** The Look pages (J49-J51): player, news cache, grid and pager, on videos the stand-in serves. */
public class MiniVideoTest extends AppTest {
    /**
     * Filled by the create listener in setUp in the order players are made, so index 0 is the
     * first video played and index 1 the next; each test gets a new instance, so it starts empty.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Setting the private static instance to null makes NewsCache.getInstance build a fresh
        // cache, so items fetched by an earlier test in the same sandbox do not skew the counts
        // here.
        Field cache = NewsCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        // ShadowMediaPlayer needs media info for a data source before it can prepare; every source
        // gets a 5000 ms duration and a 100 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The Look page, opened the one way the app has: HomeController.getPage(HomeTab.LOOK), through showTab. */
    private RecyclerView openLook() throws Exception {
        HomeController home = page(HomeController.class);
        // showTab is private, so it is reached by reflection; idle(100) then lets the tab's page
        // attach and lay out before its grid is looked up.
        Method showTab = HomeController.class.getDeclaredMethod("showTab", HomeTab.class);
        showTab.setAccessible(true);
        showTab.invoke(home, HomeTab.LOOK);
        idle(100);
        return home.getView().findViewById(R.id.videos);
    }

    private static String text(View item, int id) {
        // The cast throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void cacheFetchesOneAtATimeThenServesFromCache() {
        // Registers a guest and stores its access key so the news requests are accepted.
        NetTest.signUp();
        int[] heard = {0};
        LoadCallback callback = new LoadCallback() {
            public boolean onLoadSuccess() {
                // Counts each success callback and returns true.
                return ++heard[0] > 0;
            }
        };
        NewsCache cache = NewsCache.getInstance();
        cache.requestNews(callback, false);
        // Four requests end with a count of 3, so this second request, made while the first is in
        // flight, adds no callback of its own.
        cache.requestNews(callback, false);
        waitUntil("a fetch", () -> heard[0] == 1);
        // Passing true fetches again even though items are cached; after two fetches the cache
        // holds 20.
        cache.requestNews(callback, true);
        waitUntil("a second fetch", () -> heard[0] == 2);
        assertEquals(20, cache.size());
        // With items cached and false passed, the callback runs at once with no wait (count 3) and
        // the size stays 20, so no fetch was made.
        cache.requestNews(callback, false);
        assertEquals(3, heard[0]);
        assertEquals(20, cache.size());
        // The pager test shows grid position 1 as id 27_1, so the 27_0 taken here is the first
        // item in the cache.
        assertEquals("27_0", ((VmNews.NewsKH) cache.takeNext()).id);
    }

    @Test
    public void gridShowsVideosRefreshesAndLoadsMore() throws Exception {
        launch();
        RecyclerView grid = openLook();
        // Also waiting for more than one child ensures the item at index 1 is laid out before its
        // texts are read.
        waitUntil("ten videos", () -> grid.getAdapter().getItemCount() == 10 && grid.getChildCount() > 1);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("1037", text(grid.getChildAt(1), R.id.played));
        assertEquals("3", text(grid.getChildAt(1), R.id.thumb_up));
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.thumb_up).getVisibility());
        // Scrolling to the last of the ten items triggers load-more, which appends a second page
        // for 20.
        grid.smoothScrollToPosition(9);
        waitUntil("ten more", () -> grid.getAdapter().getItemCount() == 20);
        // SwipeRefreshLayout keeps its refresh listener in a private field, so it is read by
        // reflection from the grid's parent and called directly, as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(grid.getParent())).onRefresh();
        // A refresh replaces all 20 items with a new page of ten, told apart from the first page
        // by the first item's played count.
        waitUntil("ten new videos", () -> grid.getAdapter().getItemCount() == 10 && grid.getChildCount() > 0
                && text(grid.getChildAt(0), R.id.played).equals("1740"));
    }

    @Test
    public void failedFetchThenLoadAgain() throws Exception {
        MainActivity activity = launch();
        // Kept so the finally block can restore the working server address.
        String up = System.getProperty("bubuduo.server");
        // Binding port 0 takes a free port; the socket closes when the try ends, leaving that port
        // with no listener, so requests to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("bubuduo.server", "http://localhost:" + closed.getLocalPort() + "/");
        }
        RecyclerView grid;
        try {
            grid = openLook();
            waitUntil("the load-again button", () -> activity.findViewById(R.id.tab_mini_video_load_again).getVisibility() == View.VISIBLE);
        } finally {
            // Restoring the address before the retry click means the retry reaches the working
            // server.
            System.setProperty("bubuduo.server", up);
        }
        // While the retry button shows, the loading content is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_mini_video_load_content).getVisibility());
        activity.findViewById(R.id.tab_mini_video_load_again).performClick();
        waitUntil("ten videos", () -> grid.getAdapter().getItemCount() == 10);
        // After a successful retry the whole loading container is hidden, not just the button.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_mini_video_load_container).getVisibility());
    }

    @Test
    public void pagerPlaysPausesLoadsMoreAndReturnsItsIndex() throws Exception {
        MainActivity activity = launch();
        RecyclerView grid = openLook();
        waitUntil("videos", () -> grid.getChildCount() > 1);
        // Tapping grid item 1 opens the pager at that item, which creates the first player and
        // starts it.
        grid.getChildAt(1).performClick();
        waitUntil("item 1 playing", () -> players.size() == 1 && players.get(0).getState() == STARTED);
        MiniVideoController pager = (MiniVideoController) top();
        assertEquals("27_1", ((VmNews.NewsKH) pager.getCurrentNews()).id);
        // Pausing the activity must pause the player, and resuming must start it again.
        main.pause();
        assertEquals(PAUSED, players.get(0).getState());
        main.resume();
        assertEquals(STARTED, players.get(0).getState());
        RecyclerView pages = pager.getView().findViewById(R.id.videos);
        // Moving the pager to item 8 creates a second player and leaves the first in END, and the
        // scroll also loads ten more pages.
        pages.smoothScrollToPosition(8);
        waitUntil("item 8 playing", () -> players.size() == 2 && players.get(1).getState() == STARTED);
        assertEquals(END, players.get(0).getState());
        waitUntil("ten more", () -> pages.getAdapter().getItemCount() == 20);
        // Back closes the pager, and the grid then shows the pager's position and all 20 items
        // loaded there.
        activity.onBackPressed();
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        waitUntil("the grid at item 8", () -> layout.findLastVisibleItemPosition() >= 8);
        assertEquals(20, grid.getAdapter().getItemCount());
    }
}

/*
 * Drives the home screen through the shared shell helpers. It first checks the four bottom tabs,
 * their pages and the daily dot on the second tab. It then checks the update flow, with the
 * walk/version/updateAn reply varied per test: an optional offer, a forced update, a dropped
 * download and an empty reply. Results are read from overlays, the window manager, started
 * activities and posted notifications.
 */
package com.ch.bubuduo;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.base.helper.Pref;
import com.android.base.helper.TimeHelper;
import com.ch.bubuduo.config.EventBusHelper;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.home.HomeWalkFragment;
import com.ch.bubuduo.controller.home.LuckyFragment;
import com.ch.bubuduo.controller.home.MeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeShellTest extends ShellTestBase {

    @Test
    public void tabsShowTheirPagesOnceAndLuckyDotClearsForTheDay() {
        HomeController home = home();
        // Joins the four labels in order; each tab must also carry a top drawable, which is index
        // 1 of getCompoundDrawables.
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            TextView text = tab(home, i).findViewById(R.id.home_tab_text);
            labels.append(text.getText());
            assertNotNull(text.getCompoundDrawables()[1]);
        }
        assertEquals("走走好运赚钱我的", labels.toString());
        // No fifth tab exists.
        assertNull(tab(home, 4));
        Fragment walk = tabPage(HomeWalkFragment.class);
        View dot = tab(home, 1).findViewById(R.id.home_tab_pointer);
        // The dot on the second tab shows until that tab is opened. Opening it hides the dot and
        // stores today's day of year under open_lucky_day.
        assertEquals(View.VISIBLE, dot.getVisibility());
        tab(home, 1).performClick();
        tabPage(LuckyFragment.class);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(TimeHelper.now().dayOfYear(), Pref.getInt("open_lucky_day"));
        // An event-bus post switches to the Me page without any tap.
        EventBusHelper.postOpenMe();
        tabPage(MeFragment.class);
        tab(home, 0).performClick();
        // Going back to the first tab yields the same fragment instance, so a page is built once
        // and kept.
        assertSame(walk, tabPage(HomeWalkFragment.class));
    }

    @Test
    public void newerVersionOffersUpdateWhoseDownloadOpensInstaller() {
        home();
        // With the default reply an offer for 1.1.2 appears. Its button must end in an ACTION_VIEW
        // intent of the APK MIME type for a file ending com.ch.bubuduo_112.apk.
        waitUntil("the update offer", () -> overlay(R.id.upgrade_desc) != null);
        View offer = overlay(R.id.upgrade_desc);
        assertEquals("1.1.2", ((TextView) offer.findViewById(R.id.version)).getText().toString());
        offer.findViewById(R.id.btn).performClick();
        Intent[] installer = new Intent[1];
        waitUntil("the installer", () -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue(installer[0].getData().toString().endsWith("com.ch.bubuduo_112.apk"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Some posted notification must carry a contentIntent whose data is that same installer
        // URI; the offer must also be gone.
        assertTrue("the download notification opens the installer", shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> installer[0].getData().equals(shadowOf(n.contentIntent).getSavedIntent().getData())));
        assertNull(overlay(R.id.upgrade_desc));
    }

    @Test
    public void forcedUpdateShowsAtOnceAndExitClosesTheApp() {
        // updateFlag 1 makes the update forced, so its dialog has an exit button that finishes the
        // activity.
        server.answer("walk/version/updateAn", 200, Map.of("version", "112", "updateFlag", 1));
        home();
        waitUntil("the forced update", () -> overlay(R.id.exit) != null);
        overlay(R.id.exit).findViewById(R.id.exit).performClick();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void droppedUpdateDownloadClosesItsProgressBar() throws Exception {
        // Port 0 takes any free port, and the 10 s timeout bounds accept. The reply promises 1000
        // bytes but sends only 3. Closing the socket then cuts the download short, and the
        // progress bar must close.
        try (ServerSocket dropping = new ServerSocket(0)) {
            dropping.setSoTimeout(10000);
            server.answer("walk/version/updateAn", 200, Map.of("version", "112", "versionDot", "1.1.2", "updateFlag", 1,
                    "url", "http://localhost:" + dropping.getLocalPort() + "/bubuduo.apk"));
            home();
            waitUntil("the forced update", () -> overlay(R.id.exit) != null);
            overlay(R.id.exit).findViewById(R.id.btn).performClick();
            try (Socket download = dropping.accept()) {
                download.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nAPK".getBytes(StandardCharsets.US_ASCII));
                // Waiting inside the try keeps the connection open until the bar has appeared.
                waitUntil("the progress bar", () -> progressBar() != null);
            }
            waitUntil("the progress bar closed", () -> progressBar() == null);
        }
    }

    /**
     * The progress bar is a window added straight to the window manager, found by its
     * download_text child.
     */
    private View progressBar() {
        ShadowWindowManagerImpl windows = Shadow.extract(main.get().getWindowManager());
        return windows.getViews().stream().filter(v -> v.findViewById(R.id.download_text) != null).findFirst().orElse(null);
    }

    @Test
    public void emptyVersionReplyOffersNoUpdate() {
        // An empty version with flag 0 must still show no offer after 3000 ms.
        server.answer("walk/version/updateAn", 200, Map.of("version", "", "updateFlag", 0));
        home();
        idle(3000);
        assertNull(overlay(R.id.upgrade_desc));
    }
}

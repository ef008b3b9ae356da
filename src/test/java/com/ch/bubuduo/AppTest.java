package com.ch.bubuduo;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.controller.BaseController;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.stub.backend.BackendServer;
import com.meltezo.stepcounter.TodayStepService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in backend on loopback, and the app started as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    protected ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the base URL is read only after start.
        server = new BackendServer(0);
        server.start();
        // The base URL is handed to the app through this property, set before any test starts the
        // app.
        System.setProperty("bubuduo.server", server.getBaseUrl());
    }

    /** FileProvider keeps its roots per authority for the process, and each test has files folders of its own. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Binds the step service as Android would (Robolectric does not create bound services), then starts MainActivity. */
    protected MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TodayStepService.class);
        // The service is created and bound here directly. Robolectric then hands this binder to
        // the app's bindService for this component.
        IBinder binder = Robolectric.buildService(TodayStepService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    protected HomeController home() {
        launch();
        return page(HomeController.class);
    }

    /** Waits until the top page is of this type and on screen. */
    protected <T extends BaseController> T page(Class<T> type) {
        // Waiting for isResumed means the page is returned only once it is on screen, not merely
        // added.
        waitUntil(type.getSimpleName(), () -> type.isInstance(top()) && top().isResumed());
        return type.cast(top());
    }

    protected BaseController top() {
        return main.get().getNavigator().getTopFragment();
    }

    /** Clicks Home's tab at this index and waits until its page of this type is shown. */
    protected <T extends Fragment> T openTab(int index, Class<T> type) {
        // The TabLayout's first child is the strip that holds the tab views in order, so the index
        // picks the tab.
        TabLayout tabs = page(HomeController.class).getView().findViewById(R.id.home_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        return tabPage(type);
    }

    /** Waits until Home shows its tab page of this type. */
    protected <T extends Fragment> T tabPage(Class<T> type) {
        // isVisible excludes tab pages that are added but hidden behind the current one.
        waitUntil(type.getSimpleName(), () -> top() instanceof HomeController && top().getChildFragmentManager().getFragments()
                .stream().anyMatch(page -> type.isInstance(page) && page.isVisible()));
        // The wait above guarantees a match, so get() does not throw here.
        return type.cast(top().getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The first shown TextView under view with this text, or null. */
    protected static View find(View view, String text) {
        // A hidden view hides its whole subtree, so text under a gone container is never found.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first in child order, so the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected View onScreen(String text) {
        return find(main.get().getWindow().getDecorView(), text);
    }

    protected static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** The views of the overlays shown over the pages. */
    protected List<View> overlays() {
        // Only overlays whose views have been created are listed.
        return main.get().getSupportFragmentManager().getFragments().stream()
                .filter(overlay -> overlay instanceof OverlayFragment && overlay.getView() != null)
                .map(Fragment::getView).collect(Collectors.toList());
    }

    /** The overlay holding a view with this id, or null. */
    protected View overlay(int id) {
        return overlays().stream().filter(overlay -> overlay.findViewById(id) != null).findFirst().orElse(null);
    }

    /** The overlay showing this text, or null. */
    protected View overlay(String text) {
        return overlays().stream().filter(overlay -> find(overlay, text) != null).findFirst().orElse(null);
    }

    /** Posts a form to the stand-in backend as the app's account, as another device would: the reply. */
    protected static String post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            connection.setDoOutput(true);
            // Without a logged-in account, the request is sent without the accessKey header.
            if (App.getUserStore().getAccessKey() != null) {
                connection.setRequestProperty("accessKey", App.getUserStore().getAccessKey());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any network failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds, or fails after ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // 200 rounds of 50 ms give the ten seconds of looper time. With the 20 ms real sleep in
        // each round, that comes to about 4 s of wall time plus the work done.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets ms of main-looper time pass, with real time for the network threads. */
    protected static void idle(long ms) {
        try {
            // This real sleep gives the network threads time to run. Looper time is advanced
            // separately below.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs every main-looper task due within ms of the looper's clock, whatever real time has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

package com.ch.bubuduo;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import com.android.base.controller.BaseController;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.ad.AdManager;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.meltezo.stepcounter.TodayStepService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/** Launch, splash, login and Home tests: each starts MainActivity afresh and destroys it after. */
public abstract class ShellTestBase extends AppTest {
    protected ActivityController<MainActivity> main;

    /** The sandbox keeps static state between tests: pages of earlier tests must not hear this one's events. */
    @Before
    public void freshProcessState() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        AdManager.getInstance().reset();
        MainActivity.loginDialogShowing = false;
        MainActivity.lastBackPressTime = 0;
        server.clearAnswers();
    }

    @After
    public void destroy() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** As {@link #launch()}, keeping the activity's controller. */
    protected MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TodayStepService.class);
        IBinder binder = Robolectric.buildService(TodayStepService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    protected HomeController home() {
        start();
        return page(HomeController.class);
    }

    /** Waits until the top page is of this type and on screen. */
    protected <T extends BaseController> T page(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(top()) && top().isResumed());
        return type.cast(top());
    }

    protected BaseController top() {
        return main.get().getNavigator().getTopFragment();
    }

    protected static View tab(HomeController home, int index) {
        return ((ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.home_tab)).getChildAt(0)).getChildAt(index);
    }

    /** The views with this id in the overlays shown over the pages. */
    protected List<View> overlays(int id) {
        return main.get().getSupportFragmentManager().getFragments().stream()
                .filter(overlay -> overlay instanceof OverlayFragment && overlay.getView() != null)
                .map(overlay -> overlay.getView().<View>findViewById(id)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    protected View overlay(int id) {
        return overlays(id).stream().findFirst().orElse(null);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

package com.ch.bubuduo;

import android.view.View;
import android.view.ViewGroup;

import com.ch.bubuduo.ad.AdManager;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Launch, splash, login and Home tests: each starts MainActivity afresh and destroys it after. */
public abstract class ShellTestBase extends AppTest {

    /** The sandbox keeps static state between tests: pages of earlier tests must not hear this one's events. */
    @Before
    public void freshProcessState() {
        // The sandbox keeps static state between tests. Pages registered by earlier tests on the
        // old default EventBus no longer receive events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        AdManager.getInstance().reset();
        // Static flags carry over between tests. Resetting them keeps an old dialog flag or
        // back-press time from changing this test's flow.
        MainActivity.loginDialogShowing = false;
        MainActivity.lastBackPressTime = 0;
        // Drops canned answers left by the previous test.
        server.clearAnswers();
    }

    @After
    public void destroy() {
        // main is null when a test never launched the activity.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    protected static View tab(HomeController home, int index) {
        // Tab buttons are children of home_tab's first child, counted from 0.
        return ((ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.home_tab)).getChildAt(0)).getChildAt(index);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

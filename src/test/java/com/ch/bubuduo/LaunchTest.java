package com.ch.bubuduo;

import com.ch.bubuduo.application.App;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.home.SplashFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void startShowsSplashThenHome() {
        MainActivity activity = launch();
        waitUntil("the splash page", () -> activity.getNavigator().getTopFragment() instanceof SplashFragment);
        waitUntil("the home page", () -> activity.getNavigator().getTopFragment() instanceof HomeController);
        assertTrue(App.getUserStore().getAccessKey().endsWith("_100001"));
    }

    @Test
    public void relaunchInTheSameProcessReachesHomeAgain() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the home page", () -> first.get().getNavigator().getTopFragment() instanceof HomeController);
        first.pause().stop().destroy();
        MainActivity again = launch();
        waitUntil("the home page again", () -> again.getNavigator().getTopFragment() instanceof HomeController);
    }
}

package com.ch.bubuduo;

import com.ch.bubuduo.application.App;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.home.SplashFragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void startShowsSplashThenHome() {
        MainActivity activity = launch();
        waitUntil("the splash page", () -> activity.getNavigator().getTopFragment() instanceof SplashFragment);
        waitUntil("the home page", () -> activity.getNavigator().getTopFragment() instanceof HomeController);
        assertTrue(App.getUserStore().getAccessKey().endsWith("_100001"));
    }
}

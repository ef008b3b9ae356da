package com.ch.bubuduo;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.stub.backend.BackendServer;
import com.meltezo.stepcounter.TodayStepService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in backend on loopback, and the app started as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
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
        IBinder binder = Robolectric.buildService(TodayStepService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds, or fails after ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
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
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

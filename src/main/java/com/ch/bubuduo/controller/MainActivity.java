/*
 * Hosts the app's controllers and wires up startup, page routing, logout on session loss and a
 * timed splash ad on return. onInit starts push and registers for bus events. It then either
 * registers a guest access key first or goes straight to ad config and the splash page, and
 * afterwards updates step records, alarms and a launch counter. Page routes posted through
 * postEvent arrive on the main thread and either follow a deep link or open the controller.
 * onPause arms a timer from the configured hot time, and onResume shows the hot splash only if
 * that timer fired while the app was away.
 */
package com.ch.bubuduo.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.base.controller.BaseActivity;
import com.android.base.controller.BaseController;
import com.android.base.helper.AppTimer;
import com.android.base.helper.LoginHelper;
import com.android.base.helper.LogUtils;
import com.android.base.helper.Pref;
import com.android.base.helper.ToastUtils;
import com.android.base.net.error.ApiException;
import com.android.base.util.BackListener;
import com.android.base.util.StringUtils;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.R;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.config.DeepLinkHandler;
import com.ch.bubuduo.config.EventBusHelper;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.controller.ad.SplashHotActivity;
import com.ch.bubuduo.controller.home.SplashFragment;
import com.ch.bubuduo.controller.login.LoginController;
import com.ch.bubuduo.model.MockWalkStep;
import com.ch.bubuduo.push.PushHelper;
import com.ch.bubuduo.remote.api.AdApi;
import com.ch.bubuduo.remote.api.UserApi;
import com.ch.bubuduo.remote.model.VmAccessKey;
import com.ch.bubuduo.remote.model.VmAdConfig;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.remote.model.VmConf;
import com.ch.bubuduo.remote.observer.BaseObserver;
import com.ch.bubuduo.reward.RewardScheduler;
import com.ch.bubuduo.wakeup.NotificationNewsService;
import com.ch.bubuduo.utils.AlarmScheduler;
import com.meltezo.pushsdk.core.PushManager;
import com.meltezo.stepcounter.StepCounter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {


    /**
     * Time of the previous back press made while the stack is empty; exitOnDoubleBack compares
     * each new press against it.
     */
    public static long lastBackPressTime;


    @Override protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    /**
     * Any code can route a page this way. After the register call in onInit,
     * onEventArrive(PageRoute) receives the event on the main thread.
     */
    public static void postEvent(BaseController controller) {
        EventBus.getDefault().post(new EventBusHelper.PageRoute(controller));
    }


    @Override public void onInit() {
        super.onInit();
        PushManager.initPush(App.getContext(), getPackageName(), "com.ch.bubuduo.push.CHReceiver");
        EventBusHelper.register(this);
        // onDestroy reads this start time back to add the stay-in-app duration.
        AppTimer.startTime = System.currentTimeMillis();

        // Without a stored access key the splash waits for guest registration; with one, ads and
        // the splash load at once.
        if (StringUtils.isEmpty(App.getUserStore().getAccessKey())) {
            loadAccessKey();
        } else {
            loadAds();
            loadHomeFragment();
        }

        MockWalkStep.load().resetIfNewDay().save();
        StepCounter.init(getApplication());
        AlarmScheduler.setDailyAlarms(this);

        EventTracker.trackProperty("通知开启状态", LoginHelper.isNotificationEnabled() ? "" : "");
        handleIntent(getIntent());
        NotificationNewsService.start(this);

        // Increments the stored launch count on every onInit.
        final int openTimes = Pref.getInt("open_times");
        Pref.edit().putInt("open_times", openTimes + 1).apply();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        // 101 is the default and means no notification extra. Value 5 is tracked without a reward
        // name, and any other value n reads rewardNames[n - 1]; for example, 2 reads
        // rewardNames[1].
        final int intExtra = intent.getIntExtra("notification", 101);
        if (intExtra != 101) {
            switch (intExtra) {
                case 5:
                    EventTracker.trackEvent("", "", "");
                    break;
                default:
                    EventTracker.trackEvent("", "", RewardScheduler.rewardNames[intExtra - 1]);
                    break;
            }
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent reaching the running activity goes to the push helper first and is then
        // tracked like a launch intent.
        PushHelper.handlePushIntent(intent);

        handleIntent(intent);
    }

    private void loadAds() {
        AdApi.getInstance().loadAdConfig().subscribe(new BaseObserver<List<VmAdInfo>>(subscriptions) {
            @Override public void onSuccess(List<VmAdInfo> vmAdInfos) {
                handleAds(vmAdInfos);
            }


            protected void handleAds(List<VmAdInfo> list) {
                // Wraps the list in a config, persists it with Pref and preloads it. A failed
                // request is only logged, so startup carries on without new ad config.
                final VmAdConfig adConfig = new VmAdConfig();
                adConfig.result = list;
                Pref.save(adConfig);
                adConfig.preload();
            }

            @Override public void handleError(ApiException e) {
                LogUtils.debug("");
            }

        });
    }

    private void loadAccessKey(){
        UserApi.getInstance().register().subscribe(new BaseObserver<VmAccessKey>(subscriptions) {
            @Override
            public void onSuccess(VmAccessKey vmAccessKey) {
                handleAccessKey(vmAccessKey);
            }

            protected void handleAccessKey(VmAccessKey vmAccessKey) {
                // The key is stored first; ads and the splash then load exactly as on a launch
                // that already had a saved key.
                App.getUserStore().setAccessKey(vmAccessKey.accessKey).save();
                loadAds();
                loadHomeFragment();
            }

            @Override
            public void handleError(ApiException e) {
                super.handleError(e);
                // The splash opens the login page, which registers the guest again.
                loadHomeFragment();
            }
        });
    }

    private void loadHomeFragment(){
        loadRootFragment(SplashFragment.newInstance());
    }


    /**
     * Static guard so repeated OTHER_DEVICE_LOGIN events show only one dialog. It is set after the
     * dialog is shown and cleared only in the dialog's negative listener.
     */
    public static boolean loginDialogShowing;

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventArrive(final String event) {
        switch (event) {
            case "OTHER_DEVICE_LOGIN":
                if (loginDialogShowing) return;
                // The dialog cannot be cancelled, so it stays until its negative listener logs out
                // and clears the guard.
                OverlayFragment.messageBuilder("登录已过期，请重新登录！").setCancelable(false).setPositiveButton("").setNegativeListener(new BackListener() {
                    @Override public void back() {
                        logout();
                        loginDialogShowing = false;
                    }
                }).show(getSupportFragmentManager());
                loginDialogShowing = true;
                break;
        }
    }

    /**
     * Logs the account out and opens the login page, which registers a new guest.
     */
    public void logout() {
        // The navigator stack is cleared before the login page is posted, so login opens on an
        // empty stack.
        App.logout();
        getNavigator().clear();
        postEvent(LoginController.create(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventArrive(EventBusHelper.PageRoute event) {
        BaseController controller = event.getController();
        String deeplink = event.getTag();
        try {
            // When the tag is a deep link, the link is handled against the top fragment and the
            // controller is ignored; otherwise the controller opens in the container. Any
            // exception is printed and the route dropped.
            if (DeepLinkHandler.isDeepLink(deeplink)) {
                DeepLinkHandler.handleUrl(navigator.getTopFragment(), deeplink, true);
            } else {
                navigator.open(controller, getContainerId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onBackPressed() {
        if (navigator != null) {
            // Only when no fragment remains on the stack does back need a second press to exit;
            // otherwise the default back handling runs.
            if (navigator.getTopFragment() == null) {
                exitOnDoubleBack();
                return;
            }
        }
        super.onBackPressed();
    }

    public void exitOnDoubleBack() {
        long currentTimeMillis = System.currentTimeMillis();
        // Two presses within 1000 ms finish the activity: presses at t and t+800 exit, while
        // presses at t and t+1500 only toast again. The time is stored after every press, so each
        // press starts a new window.
        if (currentTimeMillis - lastBackPressTime <= 1000) {
            finish();
        } else {
            ToastUtils.showLong("再按一次返回退出应用");
        }
        lastBackPressTime = currentTimeMillis;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        App.release();
        // Adds the time since onInit to the stored stay-in-app total.
        MockWalkStep.load().addStayInAppTime(System.currentTimeMillis() - AppTimer.startTime).save();

        // A pending hot splash timer is cancelled so its runnable does not fire after the activity
        // is gone.
        if (hotSplashHandler != null) {
            hotSplashHandler.removeCallbacks(hotSplashRunnable);
            hotSplashHandler = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //        不保存controller
    }


    /* 进程未被杀死，热启动 */

    private boolean hotSplashTimeReached;
    private Handler hotSplashHandler;
    /**
     * Set when the hot splash activity is started, so the pause it causes does not arm a new
     * timer; the next onPause clears it.
     */
    private boolean fromHotSplash;
    private Runnable hotSplashRunnable = new Runnable() {
        @Override public void run() {
            hotSplashTimeReached = true;
            LogUtils.info("==## 时间已到, 启动淘新闻会打开热启动开屏广告");
        }
    };

    @Override protected void onResume() {
        super.onResume();
        // Acts only if a timer was armed while away and a splash ad is available. The timer is
        // cancelled either way, so each absence leads to at most one splash.
        if (hotSplashHandler != null && AdInfoProvider.getSplashAd() != null) {
            if (hotSplashTimeReached) {
                hotSplashTimeReached = false;
                fromHotSplash = true;
                SplashHotActivity.start(this);
                LogUtils.info("==## 打开热启动开屏广告");
            } else {
                LogUtils.info("==## 重新进入淘新闻, 热启动开屏因时间未到不打开");
            }
            hotSplashHandler.removeCallbacks(hotSplashRunnable);
            hotSplashHandler = null;
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (!fromHotSplash) {
            startHotSplashTimer();
        } else {
            fromHotSplash = false;
        }
    }

    private void startHotSplashTimer() {
        // hotTime is in seconds: 30 posts the runnable after 30000 ms. A value of zero or below
        // leaves the handler null, so onResume does nothing.
        final int hotSplash = VmConf.load().hotTime;
        if (hotSplash > 0) {
            hotSplashHandler = new Handler();
            hotSplashHandler.postDelayed(hotSplashRunnable, hotSplash * 1000);
            LogUtils.info("");
        }
    }

}

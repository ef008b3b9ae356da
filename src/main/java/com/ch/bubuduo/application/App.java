/*
 * Application entry point that sets up SDKs and services at startup and holds process-wide statics
 * for the signed-in user and the step manager. onInit loads the stored User first, then starts
 * analytics, ads, step counting, foreground tracking and alarms. onRelease drops the user and
 * unbinds the step service. The static step helpers forward to manager and return 0 or do nothing
 * while it is null. The user helpers assume user has already been loaded.
 */
package com.ch.bubuduo.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.android.base.app.BaseApp;
import com.android.base.cache.CacheManager;
import com.android.base.helper.download.DownloadHelper;
import com.android.base.helper.AppTimer;
import com.android.base.helper.LogUtils;
import com.android.base.net.NetConfig;
import com.android.base.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.ch.bubuduo.ad.AdManager;
import com.ch.bubuduo.config.StepManager;
import com.ch.bubuduo.ads.TTSplashLoader;
import com.ch.bubuduo.service.InitializeService;
import com.ch.bubuduo.utils.AlarmScheduler;
import com.ch.bubuduo.wakeup.RemoteService;
import com.meltezo.stepcounter.StepCounterListener;
import com.foox.magic.sdk.Magic;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public class App extends BaseApp {

    /**
     * Null until onInit loads it and again after onRelease; getUserStore returns that null, so
     * isLoggedIn, saveUserInfo and logout throw NullPointerException in those windows.
     */
    public static User user;
    public static StepManager manager;
    /**
     * Set when the class is first loaded, so it can precede onInit.
     */
    public static long startTime = System.currentTimeMillis();


    public static User getUserStore() {
        return user;
    }

    public static boolean isLoggedIn() {
        // Login status is judged only by wxCode being non-empty, not by userId or accessKey.
        return !StringUtils.isEmpty(getUserStore().getWxCode());
    }

    /**
     * Stores the account details the server returned for this user.
     */
    public static void saveUserInfo(String userId, String mobile, String photoUrl, String nickName, long createTime) {
        // setUserId also binds push and sets the crash report user id when the id is non-empty.
        // save then writes the whole object through Pref, so fields not passed in, such as
        // accessKey and wxCode, keep their stored values.
        getUserStore().setUserId(userId)
                .setMobile(mobile)
                .setPhotoUrl(photoUrl)
                .setNickName(nickName)
                .setCreateTime(createTime)
                .save();
    }

    @Override
    protected void setupServer() {
        NetConfig.setEnv("production");
    }

    public static int getSteps() {
        if (manager != null) {
            return manager.getCurrentStep();
        }
        // Reached before onInit has created the step manager.
        return 0;
    }

    public static void addStepListener(StepCounterListener listener) {
        if (manager != null) {
            manager.addStepListener(listener);
        }
    }


    public static void removeStepListener(StepCounterListener listener) {
        if (manager != null) {
            manager.removeStepListener(listener);
        }
    }

    public static void setSteps(int step) {
        if (manager != null) {
            manager.setTodayStep(step);
        }
    }

    @Override
    protected void onInit() {
        user = User.load();
        createNotificationChannel();

        // 初始化服务
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InitializeService.start(getApplicationContext());
            }
        }, 3000);

        Magic.init(this.getApplicationContext(), RemoteService.class.getName(), "RemoteService", 2 * 60 * 1000);

        // RxJava抛错误处理
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.log(
                        "RxJava-ErrorHandler",
                        throwable == null ? "subscriber error" : throwable.getMessage()
                );
            }
        });

        // Glide占内存置为低
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);

        SAConfigOptions options = new SAConfigOptions(NetConfig.getSensorsServerUrl());
        options.enableLog(false);

        SensorsDataAPI.startWithConfigOptions(this, options);

        TTSplashLoader.init(getApplicationContext());
        AppTimer.startTime = System.currentTimeMillis();

        // Created after the SDK setup above, so step helpers called before this point return 0 or
        // do nothing.
        manager = StepManager.getInstance();
        manager.bindStepService();

        registerActivityLifecycleCallbacks(new ForegroundTracker());


        AlarmScheduler.setDailyAlarms(this);
    }

    @Override
    public String appPackage() {
        return "com.ch.bubuduo";
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String appKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    public String productId() {
        return "3";
    }

    @Override
    protected void onRelease() {
        // Only user is cleared; manager stays assigned, so the static step helpers still reach the
        // unbound manager.
        user = null;

        if (manager != null) {
            manager.clearStepListeners();
            manager.unbindStepService();
        }
    }

    public static void logout() {
        getUserStore().logout();
        DownloadHelper.getInstance().clear();
    }

    /**
     * Unlike logout, this resets caches, the splash loader and ad state but leaves the user record
     * untouched.
     */
    public static void clearAllCaches() {
        CacheManager.clear();
        TTSplashLoader.clearCache();
        AdManager.getInstance().reset();

        DownloadHelper.getInstance().clear();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) instance().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // The channel is created only if it is absent, so a restart does not recreate it;
            // below Android O nothing happens, since channels do not exist there.
            if (notificationManager.getNotificationChannel(
                    "bubuduo_notifycation") == null) {
                NotificationChannel notifycationChannel =
                        new NotificationChannel("bubuduo_notifycation",
                                "bubuduo_notifycation",
                                NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notifycationChannel);

            }
        }
    }
}

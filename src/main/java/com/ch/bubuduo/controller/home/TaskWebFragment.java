/*
 * Hosts the task page in a JS-bridge WebView inside the home tabs and serves as the native side of
 * that page. initViews builds the task URL with the access key and notification and
 * battery-optimization flags, loads it, registers with EventBus, then installs progress,
 * navigation, download and bridge handlers. Bridge messages go to JsBridgeData.handleJsCall with
 * this fragment, which can then call the public methods here to show reward or ad dialogs and to
 * report or claim tasks. onShow reports newly granted permissions to the server and reloads the
 * page, except on the first show after a login event already loaded a fresh URL.
 */
package com.ch.bubuduo.controller.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.base.controller.BaseController;
import com.android.base.helper.LoginHelper;
import com.android.base.helper.Pref;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.download.DownloadHelper;
import com.android.base.jsbridge.BridgeHandler;
import com.android.base.jsbridge.JsCallback;
import com.android.base.jsbridge.origin.BridgeWebViewClient;
import com.android.base.jsbridge.origin.BridgeWebViewNative;
import com.ch.bubuduo.R;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.browser.js.JsBridgeData;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.config.ApiUrls;
import com.ch.bubuduo.config.BatteryHelper;
import com.ch.bubuduo.config.DeepLinkHandler;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.dialog.AdDialogHelper;
import com.ch.bubuduo.overlay.AdLoaderBuilder;
import com.ch.bubuduo.overlay.GoldAdOverlay;
import com.ch.bubuduo.overlay.MultiAdOverlay;
import com.ch.bubuduo.remote.api.TaskApi;
import com.ch.bubuduo.remote.api.WalkApi;
import com.ch.bubuduo.remote.observer.BaseObserver;
import com.ch.bubuduo.remote.model.EmptyModel;
import com.ch.bubuduo.remote.model.VmAdConfig;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.remote.model.VmResultBoolean;
import com.ch.bubuduo.remote.model.VmResultInt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskWebFragment extends HomeTabController {

    public static TaskWebFragment newInstance(HomeController homeController) {
        TaskWebFragment fragment = new TaskWebFragment();
        fragment.homeController = homeController;
        return fragment;
    }

    protected BridgeWebViewNative webView;
    private ProgressBar progressBar;
    private JsBridgeData jsBridgeData;
    public boolean guideRunning;
    /**
     * Only cleared in this class; while true, the next onShow reports notifications as on
     * (switchSystemMessage(1)) once they are enabled.
     */
    public boolean notifyPending;
    /**
     * Same as notifyPending, for battery optimization and switchSystemMessage(2).
     */
    public boolean batteryPending;
    /**
     * Set when a login event loads a new URL so the following onShow skips reloading that fresh
     * page; that onShow clears it.
     */
    private boolean loginPending = false;
    /**
     * The dialog fields hold the latest overlay or loader; each show method overwrites the
     * previous reference.
     */
    private MultiAdOverlay signInDoubleDialog;
    private GoldAdOverlay rewardDialog;
    private AdLoaderBuilder taskDialog;

    @Override
    public void initViews() {
        super.initViews();
        webView = findView(R.id.browser_js_web);
        progressBar = findView(R.id.browser_js_progress);
        String baseKey = App.getUserStore().getAccessKey();
        String url = ApiUrls.buildApiUrl("task.html");
        // With an access key the URL gains baseKey; both branches then append the same notify flag
        // and, only on SDK levels above M, the battery flag. E.g. key "k" with notifications on
        // and optimizations ignored gives the task URL plus
        // "&baseKey=k&notify_is_open=1&battery_is_open=1".
        if (!TextUtils.isEmpty(baseKey)) {
            url += "&baseKey=" + baseKey;
            // 通知是否打开
            url += "&notify_is_open=" + (com.ch.bubuduo.utils.NotificationHelper.areNotificationsEnabled(getHostActivity()) ? 1 : 0);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                url += "&battery_is_open=" + (BatteryHelper.isIgnoringOptimizations(getHostActivity()) ? 1 : 0);
            }
        } else {
            url += "&notify_is_open=" + (com.ch.bubuduo.utils.NotificationHelper.areNotificationsEnabled(getHostActivity()) ? 1 : 0);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                url += "&battery_is_open=" + (BatteryHelper.isIgnoringOptimizations(getHostActivity()) ? 1 : 0);
            }
        }
        url += "" + (LoginHelper.isSet("") ? 1 : 0);
        webView.loadUrl(url);
        // Paired with unregister in onDestroy; this is what lets onEventArrive receive login
        // events.
        EventBus.getDefault().register(this);
        initWebView();
    }

    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides at 100 and is shown again when a later load reports less.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // DeepLinkHandler gets the first chance; URLs passing the web check or prefix test
                // stay in the WebView; anything else goes to the system as ACTION_VIEW, and a
                // failed start is printed and swallowed while still returning true so the WebView
                // does not load it.
                if (DeepLinkHandler.handleUrl(TaskWebFragment.this, url, true)) {
                    return true;
                }
                if (DeepLinkHandler.isWebUrl(url) || url.startsWith("")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {

                // A detached fragment cannot start activities, so downloads arriving after detach
                // are dropped.
                if (!isAdded())
                    return;

                // ".apk" links are downloaded inside the app; any other link is handed to an
                // external viewer, with failures printed and ignored.
                if (url.endsWith(".apk")) {
                    ToastUtils.show("");
                    DownloadHelper.getInstance().download(url);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        webView.setDefaultHandler(new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                // Each message is parsed into JsBridgeData and dispatched with this fragment, the
                // reply callback and the jsBridgeData field.
                JsBridgeData.fromJson(data)
                        .handleJsCall(TaskWebFragment.this, function, jsBridgeData);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_task;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reports only when the flag is set and the permission is now granted; if still not
        // granted the flag stays set and is checked again on the next show.
        if (notifyPending && com.ch.bubuduo.utils.NotificationHelper.areNotificationsEnabled(getHostActivity())) {
            WalkApi.getInstance().switchSystemMessage(1).subscribe(new BaseObserver<VmResultBoolean>(callback) {
                @Override
                public void onSuccess(VmResultBoolean resultBoolean) {
                    handleResult(resultBoolean);
                }

                public void handleResult(VmResultBoolean result) {

                }
            });
            // Cleared right after subscribing, whatever the request's outcome.
            notifyPending = false;
        }
        if (batteryPending && BatteryHelper.isIgnoringOptimizations(getHostActivity())) {
            WalkApi.getInstance().switchSystemMessage(2).subscribe(new BaseObserver<VmResultBoolean>(callback) {
                @Override
                public void onSuccess(VmResultBoolean resultBoolean) {
                    handleResult(resultBoolean);
                }

                public void handleResult(VmResultBoolean result) {

                }
            });
            batteryPending = false;
        }
        // Skipping the reload after a login keeps the URL loaded in onEventArrive from being
        // loaded twice.
        if (webView != null && !loginPending) {
            webView.reload();
        }
        if (loginPending) {
            loginPending = false;
        }
        EventTracker.trackPage("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String eventTag) {
        // The tag must have the form "login_sucess#key": split gives data[1] as the key, and a tag
        // without "#" has no data[1]. An empty key changes nothing.
        if (eventTag.contains("login_sucess")) {
            String[] data = eventTag.split("#");
            String url = ApiUrls.buildApiUrl("task.html");
            if (!TextUtils.isEmpty(data[1])) {
                url += "&baseKey=" + data[1];
                // 通知是否打开
                url += "&notify_is_open=" + (com.ch.bubuduo.utils.NotificationHelper.areNotificationsEnabled(getHostActivity()) ? 1 : 0);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    url += "&battery_is_open=" + (BatteryHelper.isIgnoringOptimizations(getHostActivity()) ? 1 : 0);
                }
                url += "" + (LoginHelper.isSet("") ? 1 : 0);
                webView.loadUrl(url);
                // Loaded the same way as the keyed branch of initViews; the flag makes the next
                // onShow skip its reload.
                loginPending = true;
            }
        }
    }

    /**
     * Does nothing before initViews has found the WebView.
     */
    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * With ignoreError true and a double ad configured, a MultiAdOverlay with that ad is shown; in
     * every other case a plain GoldAdOverlay.
     */
    public void showRewardDialog(int gold, boolean ignoreError) {
        if (ignoreError) {
            VmAdInfo adInfo = AdInfoProvider.getDoubleAd();
            if (adInfo != null) {
                signInDoubleDialog = MultiAdOverlay.create(this, gold, adInfo)
                        .setAdPosition("签到翻倍弹窗");
            } else {
                rewardDialog = GoldAdOverlay.create(this, gold)
                        .setAdPosition("");
            }
        } else {
            rewardDialog = GoldAdOverlay.create(this, gold)
                    .setAdPosition("");
        }
    }

    /**
     * Nothing is shown when no double ad is configured.
     */
    public void showTaskDialog(int gold) {
        VmAdInfo adInfo = AdInfoProvider.getDoubleAd();
        if (adInfo != null) {
            taskDialog = new AdLoaderBuilder(this, adInfo, gold, true)
                    .load();
        }
    }

    /**
     * Completion is reported only after the video ad closes; with no video task ad configured the
     * task is neither shown nor submitted.
     */
    public void showDialogAndRefresh(int taskId, int gold) {
        VmAdInfo adInfo = AdInfoProvider.getVideoTaskAd();
        if (null != adInfo) {
            taskDialog = new AdLoaderBuilder(this, adInfo, gold, false)
                    .setPosTag("")
                    .load()
                    .setCloseCallback(() -> submitTask(taskId));
        }
    }

    private void submitTask(int taskId) {
        TaskApi.getInstance().finishDaily(taskId).subscribe(new BaseObserver<VmResultInt>(callback) {
            @Override
            public void onSuccess(VmResultInt vmResultInt) {
                handleResult(vmResultInt);
            }

            public void handleResult(VmResultInt resultInt) {
                // Only a positive result opens the gold dialog, with the result as the amount;
                // zero or negative shows nothing.
                if (resultInt.result > 0) {
                    showDialog(TaskWebFragment.this, resultInt.result);
                }
            }
        });
    }

    public void claimTask(int taskId) {
        // Success carries no data and nothing is done with it; errors go through BaseObserver with
        // callback.
        TaskApi.getInstance().getDailyReward(taskId).subscribe(new BaseObserver<EmptyModel>(callback) {
            @Override
            public void onSuccess(EmptyModel emptyModel) {
                handleResult(emptyModel);
            }

            public void handleResult(EmptyModel emptyModel) {

            }
        });
    }

    /**
     * Picks the dialog by whether a VmAdConfig is stored in Pref: present gives GoldAdOverlay,
     * absent gives AdDialogHelper's gold dialog. The controller may be one other than this
     * fragment.
     */
    public void showDialog(BaseController controller, int gold) {
        VmAdConfig config = Pref
                .get(VmAdConfig.class);
        if (config != null) {
            rewardDialog = GoldAdOverlay.create(controller, gold);
        } else {
            AdDialogHelper.showGoldDialog(controller, gold);
        }
    }
}

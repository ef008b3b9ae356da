/*
 * Shows the walking tab of the home screen. It takes the step count held by App, or a stored
 * simulated count when App reports none, sends the highest count to the server with
 * WalkApi.syncStep, and draws the returned ladder reward, distance, time and calorie figures and
 * the collectable gold bubbles. Both onShow and pull-to-refresh go through refreshAll, which
 * reloads the fixed ad and then syncSteps, while sensor callbacks come in through onStepChanged.
 * Three fields are shared across these paths: maxStepCount is the value sent to the server,
 * stepCount is the value on screen, and requesting blocks a second sync while one is pending. A
 * ladder or bubble claim posts to WalkApi, and a positive result opens a reward overlay chosen by
 * showAd; initViews also loads the common config for the activity entries and may ask the user to
 * turn on notifications, which onResume then reports to the server.
 */
package com.ch.bubuduo.controller.home;

import android.animation.Animator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.util.BackListener;
import com.android.base.util.CollectionUtils;
import com.android.base.controller.BaseController;
import com.android.base.glide.GlideLoader;
import com.android.base.helper.LogUtils;
import com.android.base.helper.LoginHelper;
import com.android.base.helper.Pref;
import com.android.base.helper.TextSpanHelper;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewInflater;
import com.android.base.net.error.ApiException;
import com.android.base.view.radius.RadiusLinearLayout;
import com.ch.bubuduo.R;
import com.ch.bubuduo.ad.AdBuilder;
import com.ch.bubuduo.ad.feed.FeedAdBuilder;
import com.ch.bubuduo.anim.AnimationHelper;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.browser.JsBrowserFragment;
import com.ch.bubuduo.browser.NoActionBarBrowserFragment;
import com.ch.bubuduo.dialog.AdDialogHelper;
import com.ch.bubuduo.dialog.LoginTaskDialog;
import com.ch.bubuduo.overlay.GoldAdOverlay;
import com.ch.bubuduo.overlay.MultiAdOverlay;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.config.ApiUrls;
import com.ch.bubuduo.ads.AdLoader;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.model.MockWalkStep;
import com.ch.bubuduo.remote.api.WalkApi;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.remote.model.VmConf;
import com.ch.bubuduo.remote.model.VmResultBoolean;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.model.VmWalkStep;
import com.ch.bubuduo.remote.observer.BaseObserver;
import com.ch.bubuduo.utils.NotificationHelper;
import com.ch.bubuduo.view.RoundProgressBar;
import com.ch.bubuduo.view.StepProgressHelper;
import com.meltezo.stepcounter.StepCounterListener;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.Locale;

/**
 * Tab controller that stays registered as an App step listener from initViews until onDestroy.
 * Clicks on all of its interactive views go to the single onClick switch.
 */
public class HomeWalkFragment extends HomeTabController
        implements View.OnClickListener, StepCounterListener {

    private SwipeRefreshLayout refreshLayout;
    private TextView helpText;
    private RoundProgressBar progressBar;
    private TextView stepNumText;
    private TextView ladderDescText;
    private TextView actionButton;
    private RadiusLinearLayout activityContainer;
    private TextView inviteText;
    private TextView distanceText;
    private TextView timeText;
    private TextView calorieText;
    private TextView gold1Text;
    private TextView gold2Text;
    private TextView gold3Text;
    private TextView gold4Text;
    private LinearLayout gold4Container;
    private Animator buttonAnimator;
    private Animator gold1Animator;
    private Animator gold2Animator;
    private Animator gold3Animator;
    private Animator gold4Animator;

    /**
     * Loaded lazily by getMockStepCount. It stays null until a simulated count is first needed, so
     * saveMockStep does nothing before that point.
     */
    private MockWalkStep mockStep;
    /**
     * Becomes true only when prepareMockSteps sees a zero or negative count. A later sensor
     * update, or a positive count, clears it.
     */
    private boolean useMockSteps;
    /**
     * Holds the last successful syncStep response. bindWalkStep returns at once while this is
     * still null.
     */
    private VmWalkStep walkData;
    /**
     * Set by fetchWalkStep and cleared in both the success and the error handler. Calls made while
     * it is set are dropped, not queued.
     */
    private boolean requesting;
    /**
     * The count that syncStep sends. updateStepCount raises it when a higher count arrives;
     * updateSteps and prepareMockSteps assign it directly.
     */
    private int maxStepCount;
    /**
     * The count shown on screen, changed only while the content view is visible. isNotBelowCurrent
     * compares every incoming count with it, so lower counts are ignored.
     */
    private int stepCount;
    /**
     * Time in epoch millis of the last sync started by the sensor. It starts at 0, so the first
     * sensor update while visible always syncs, because now minus 0 is at least 7000.
     */
    private long lastSyncTime;
    /**
     * Set when the user is sent to the system notification settings. onResume reads it and clears
     * it once notifications are on.
     */
    private boolean notificationPending;
    private AdLoader adLoader;
    private MultiAdOverlay multiAdOverlay;
    private GoldAdOverlay goldAdOverlay;
    private NativeExpressADView adView;

    /**
     * Stores homeController on the inherited field and passes no arguments, so the reference
     * exists only on this instance.
     */
    public static HomeWalkFragment newInstance(HomeController homeController) {
        final HomeWalkFragment fragment = new HomeWalkFragment();
        fragment.homeController = homeController;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_walk;
    }

    @Override
    public void initViews() {
        // The views are looked up before the step listener is added, because onStepChanged leads
        // to updateStepCount, which writes to progressBar and stepNumText.
        super.initViews();

        refreshLayout = findView(R.id.home_walk_swipe);
        refreshLayout.setColorSchemeResources(R.color.color);
        // Pull-to-refresh takes the same refreshAll path as onShow.
        refreshLayout.setOnRefreshListener(() -> refreshData());

        helpText = findView(R.id.home_Walk_help);
        progressBar = findView(R.id.home_walk_progress);
        stepNumText = findView(R.id.home_Walk_num);
        ladderDescText = findView(R.id.home_walk_ladder_desc);
        actionButton = findView(R.id.home_walk_btn);
        activityContainer = findView(R.id.home_walk_invite_container);
        inviteText = findView(R.id.home_walk_invite_text);
        distanceText = findView(R.id.home_walk_distance);
        timeText = findView(R.id.home_walk_time);
        calorieText = findView(R.id.home_walk_calorie);
        gold1Text = findView(R.id.walk_gold_1);
        gold2Text = findView(R.id.walk_gold_2);
        gold3Text = findView(R.id.walk_gold_3);
        gold4Text = findView(R.id.walk_gold_4);
        gold4Container = findView(R.id.walk_gold_4_p);

        // init

        actionButton.setSelected(true);

        // listeners

        gold1Text.setOnClickListener(this);
        gold2Text.setOnClickListener(this);
        gold3Text.setOnClickListener(this);
        gold4Container.setOnClickListener(this);
        helpText.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        inviteText.setOnClickListener(this);

        // init

        App.addStepListener(this);

        // Runs once for each view creation, not on every onShow, so the activity entries are built
        // once per initViews.
        loadConfig();
        showNotificationTip();
    }

    /**
     * Thin wrapper so the refresh listener and other callers share refreshAll.
     */
    private void refreshData() {
        refreshAll();
    }

    // -------------- Activity Items ------------------

    private void loadConfig() {
        // handleConfig saves the config and, when a login task id is present, posts the login task
        // dialog 2000 ms later. It then adds entries: the competition entry if runActivity is set,
        // and the app entry if appShow is set and the check passes. The invite entry is added only
        // when exactly one of those two was added. For example, runActivity true and appShow false
        // gives itemCount 1 and two entries; both true gives 2 and no invite; neither gives 0, and
        // the container is left as the layout provides it.
        WalkApi.getInstance().getCommonConfig()
                .subscribe(new BaseObserver(callback) {
                    @Override
                    public void onSuccess(Object o) {
                        handleConfig((VmConf) o);
                    }

                    public void handleConfig(VmConf config) {
                        config.save();

                        // show login task tip
                        if (config.loginTask != null && config.loginTask.taskId != null)
                            getContentView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoginTaskDialog.show(HomeWalkFragment.this,
                                            config.loginTask.taskId, config.loginTask.gold);
                                }
                            }, 2000);

                        int itemCount = 0;

                        // add competition entrance
                        if (config.runActivity) {
                            // The container is cleared before the first entry is added, so loading
                            // the config again does not stack duplicate entries.
                            if (activityContainer != null)
                                activityContainer.removeAllViews();
                            addActivityItem("", "",
                                    R.mipmap.dabiaosai_icon, true,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            open(NoActionBarBrowserFragment.newNoActionBarInstance(
                                                    ApiUrls.buildApiUrl("match.html")));
                                            EventTracker.trackEvent("", "");
                                        }
                                    });
                            ++itemCount;
                        }

                        if (config.appShow && LoginHelper.isInstalled("")) {
                            // Clears the container only if the competition branch did not already
                            // clear it and add its entry.
                            if (itemCount == 0 && activityContainer != null)
                                activityContainer.removeAllViews();
                            addActivityItem("", "",
                                    R.mipmap.taobao, true,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            open(JsBrowserFragment.newInstance(config.url));
                                            EventTracker.trackEvent("", "");
                                        }
                                    });
                            ++itemCount;
                        }

                        // add invite entrance
                        if (itemCount == 1)
                            addActivityItem("", "",
                                    R.mipmap.home_walk_invite_icon, false,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            open(JsBrowserFragment.newInstance(ApiUrls.buildApiUrl("invite.html")));
                                            EventTracker.trackEvent("", "");
                                        }
                                    });
                    }
                });
    }

    /**
     * Inflates one entry layout with activityContainer as its parent, then fills in the title and
     * description. The icon is loaded through Glide: asBitmap when bitmap is true, the default
     * resource type otherwise. Returns without doing anything when the container is absent.
     */
    private void addActivityItem(String title, String desc,
                                 int iconResId, boolean bitmap,
                                 View.OnClickListener clickListener) {
        if (activityContainer == null)
            return;
        final RelativeLayout item = ViewInflater.inflate(
                R.layout.__home_walk_activity_item, activityContainer);
        final ImageView icon = item.findViewById(R.id.image);
        final TextView titleText = item.findViewById(R.id.title);
        final TextView descText = item.findViewById(R.id.desc);
        titleText.setText(title);
        descText.setText(desc);
        if (bitmap)
            GlideLoader.with(getHostActivity())
                    .asBitmap().load(iconResId).into(icon);
        else
            GlideLoader.with(getHostActivity()).load(iconResId).into(icon);
        item.setOnClickListener(clickListener);
    }

    /**
     * Acts only when the stored open_times count is above 1. After 2000 ms it offers the dialog if
     * notifications are off, the user has not opted out, and the saved timestamp is 0 or more than
     * 86,400,000 ms (24 hours) old. For example, a timestamp 25 hours old gives 90,000,000 ms,
     * which is greater, so the dialog is shown.
     */
    private void showNotificationTip() {
        final int openTimes = Pref.getInt("open_times");
        if (openTimes > 1) {
            getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!NotificationHelper.areNotificationsEnabled(getHostActivity()) &&
                            !Pref.getBoolean("notification_dont_tip", false)) {
                        final long timestamp = Pref.getLong("is_open_noti_dialog", 0L);
                        if (timestamp == 0
                                || System.currentTimeMillis() - timestamp > 24 * 60 * 60 * 1000) {
                            AdDialogHelper.showNotificationDialog(HomeWalkFragment.this,
                                    () -> {
                                        enableNotification();
                                    }, 0
                            );
                        }
                    }
                }

                // Opens the system settings and sets notificationPending, so the next onResume
                // checks whether notifications were turned on.
                private void enableNotification() {
                    NotificationHelper.openNotificationSettings(getHostActivity());
                    notificationPending = true;
                }
            }, 2000);
        }
    }

    // ------------------ Override --------------------------

    @Override
    public void onShow() {
        super.onShow();

        // Skipped when the view has not been created yet. Posting to the view delays refreshAll
        // until the current message has been handled.
        if (getContentView() != null)
            getContentView().post(new Runnable() {
                @Override
                public void run() {
                    refreshAll();
                    EventTracker.trackPage("");
                }
            });
    }

    // -------------- Ad ----------------

    private void loadAd() {
        // Picks the loader from the fixed ad: channel 1 with type 2 uses an AdLoader feed, channel
        // 2 with type 7 uses loadAdInto, and type 9 on any channel uses FeedAdBuilder. The
        // container is shown before loading and hidden on a load error or when there is no fixed
        // ad. The checks run in order, so channel 1 with type 9 falls through to the FeedAdBuilder
        // branch.
        final ViewGroup container = findView(R.id.me_ad_container);
        final VmAdInfo ad = AdInfoProvider.getFixedAd();
        if (ad != null) {
            ViewInflater.show(container);
            if (ad.channel == 1 && ad.type == 2)
                adLoader = AdLoader.create(this, ad.posId, ad.type, "")
                        .showFeed(container).setErrorCallback(new BackListener() {
                            @Override
                            public void back() {
                                ViewInflater.hide(container);
                            }
                        });
            else if (ad.channel == 2 && ad.type == 7)
                loadAdInto(container, ad.posId, ad.type);
            else if (ad.type == 9) {
                new FeedAdBuilder(this, ad.posId, ad.getTypeText(), "\u8d70\u8d70")
                        .into(container)
                        .setFailListener(() -> hideAdContainer(container))
                        .load();
            }
        } else {
            ViewInflater.hide(container);
        }
    }

    private static void hideAdContainer(ViewGroup container) {
        ViewInflater.hide(container);
    }

    /**
     * Loads a native express ad into the container through AdBuilder and hides the container if
     * the builder reports an error.
     */
    private void loadAdInto(ViewGroup container, String id, int type) {
        AdBuilder.create("", type)
                .setErrorListener(new BackListener() {
                    @Override
                    public void back() {
                        ViewInflater.hide(container);
                    }
                })
                .loadNativeExpress(container, getContext(), id);
    }

    /**
     * Reloads the ad on every show and every pull, then starts the step sync.
     */
    private void refreshAll() {
        loadAd();
        syncSteps();
    }

    /**
     * With a step sensor, the App count goes straight to updateSteps. Without one,
     * prepareMockSteps decides: a count of zero or less switches to the simulated count, already
     * placed in maxStepCount, and syncs at once; a positive count goes to updateSteps. The debug
     * line is logged on both branches without a sensor.
     */
    private void syncSteps() {
        final int count = App.getSteps();

        if (LoginHelper.isStepSensorAvailable())
            updateSteps(count);
        else {
            if (prepareMockSteps(count)) {
                refreshLayout.setRefreshing(true);
                fetchWalkStep();
            } else
                updateSteps(count);
            LogUtils.debug(new Object[]{"================== \u624b\u673a\u8ba1\u6b65\u5668\u4e0d\u53ef\u7528 =================="});
        }
    }

    /**
     * Syncs only when the count is at least the displayed stepCount; otherwise it just stops the
     * spinner. For example, with 3000 on screen and 2800 from App, no request is made. If a sync
     * is already pending, fetchWalkStep returns and the pending response stops the spinner.
     */
    private void updateSteps(int count) {
        if (isNotBelowCurrent(count)) {
            maxStepCount = count;
            refreshLayout.setRefreshing(true);
            fetchWalkStep();
        } else
            refreshLayout.setRefreshing(false);
    }

    // ----------- Sensor Listener --------------

    @Override
    public void onStepChanged(int stepCount) {
        // The callback may arrive off the main thread, so the update is moved to the UI thread. It
        // is dropped while no host activity is attached.
        if (getHostActivity() != null)
            getHostActivity().runOnUiThread(() -> { onStepUpdate(stepCount); });
    }

    private void onStepUpdate(int stepCount) {
        updateStepCount(stepCount, true);
    }

    /**
     * 请求服务端，更新信息
     */
    private void fetchWalkStep() {
        // Sends maxStepCount and, on success, stores the response and rebinds the screen. On
        // failure, the handler falls back to showing maxStepCount locally.
        if (requesting)
            return;
        requesting = true;
        WalkApi.getInstance().syncStep(maxStepCount)
                .subscribe(new BaseObserver(callback) {
                    @Override
                    public void onSuccess(Object o) {
                        handleWalkStep((VmWalkStep) o);
                    }

                    public void handleWalkStep(VmWalkStep data) {
                        refreshLayout.setRefreshing(false);
                        requesting = false;

                        walkData = data;
                        bindWalkStep();
                    }

                    @Override
                    public void handleError(ApiException e) {
                        // Calls updateStepCount with sensor false, so the fallback starts no new
                        // sync. Since the count equals maxStepCount, App.setSteps is not called
                        // either; only the display is refreshed.
                        super.handleError(e);
                        refreshLayout.setRefreshing(false);
                        requesting = false;

                        // use maxStepCount to update
                        updateStepCount(maxStepCount, false);
                    }
                });
    }

    /**
     * Updates the step count first, so the ladder checks below compare against the server's count.
     * Then it sets the button and ladder text, the distance, time and calorie spans, and the
     * bubbles.
     */
    private void bindWalkStep() {
        if (walkData == null)
            return;

        updateStepCount(walkData.stepCount, false);
        // Stops the pulse from the last bind before a new one may start.
        AnimationHelper.cancelAll(buttonAnimator);
        final int count = CollectionUtils.size(walkData.stepLadder);
        // ladderIndex points at the current ladder. An index at or past the end of the list means
        // every ladder is done, and the else branch shows the finished state.
        if (count > walkData.ladderIndex) {
            final VmWalkStep.VmStepLadder ladder =
                    walkData.stepLadder.get(walkData.ladderIndex);
            // Reached: the button is unselected and pulses. onClick treats a selected button as
            // not yet claimable.
            if (stepCount >= ladder.step) {
                actionButton.setText("");
                actionButton.setSelected(false);
                buttonAnimator = AnimationHelper.startPulse(actionButton);
            } else {
                actionButton.setText("");
                actionButton.setSelected(true);
            }

            // Below 6000 steps, shows the step and amount of the first ladder from ladderIndex
            // onward whose step is above stepCount. For example, with ladders 1000, 3000 and 6000,
            // ladderIndex 1 and 3500 steps, 3000 is skipped and 6000 is shown.
            if (stepCount < 6000) {
                for (int index = walkData.ladderIndex; index < count; ++index) {
                    final VmWalkStep.VmStepLadder tempLadder =
                            walkData.stepLadder.get(index);
                    if (stepCount < tempLadder.step) {
                        ladderDescText.setText(String.format(Locale.CHINA, "",
                                tempLadder.step, tempLadder.amount));
                        break;
                    }
                }
            } else {
                ladderDescText.setText("");
            }
        } else {
            actionButton.setSelected(false);
            actionButton.setText("");
            ladderDescText.setText("");
        }

        if (walkData.stepMessage != null) {
            final String distanceString = walkData.stepMessage.getDistanceText();
            // Sets the last two characters in size 12. Math.max keeps the start at 0 for strings
            // shorter than two characters; for a five-character string the span covers indices 3
            // to 5.
            distanceText.setText(TextSpanHelper.of(distanceString)
                    .size(12,
                            Math.max(0, distanceString.length() - 2),
                            distanceString.length())
                    .build()
            );
            final String timeString = walkData.stepMessage.getTimeText();
            // Sets index 2 and the last character in size 12. There is no length guard here, so
            // the string is expected to have at least three characters.
            timeText.setText(TextSpanHelper.of(timeString)
                    .size(12, 2, 3)
                    .size(12, timeString.length() - 1, timeString.length())
                    .build()
            );
            final String calorieString = walkData.stepMessage.getCalorieText();
            calorieText.setText(TextSpanHelper.of(calorieString)
                    .size(12,
                            Math.max(0, calorieString.length() - 2),
                            calorieString.length())
                    .build()
            );
        }

        // 隐藏所有 Gold View
        ViewInflater.hide(gold1Text, gold2Text, gold3Text, gold4Container);

        // Maps each bubble state to one view. State 1 with a positive amount goes to
        // gold4Container, state 2 goes to gold1Text with a question mark, state 3 to gold3Text and
        // state 4 to gold2Text. The tag carries the bubble to onBubbleClick, and a later bubble
        // with the same state replaces the earlier one's text and tag.
        if (CollectionUtils.isNotEmpty(walkData.bubbleList)) {
            for (VmWalkStep.VmBubble bubble : walkData.bubbleList)
                if (bubble.state == 1 && bubble.amount > 0) {
                    ViewInflater.show(gold4Container);
                    gold4Text.setText(String.valueOf(bubble.amount));
                    gold4Container.setTag(bubble);
                    gold4Animator = AnimationHelper.startFloating(gold4Container);
                }
                else if (bubble.state == 2) {
                    ViewInflater.show(gold1Text);
                    gold1Text.setText("?");
                    gold1Text.setTag(bubble);
                    gold1Animator = AnimationHelper.startFloating(gold1Text);
                }
                else if (bubble.state == 3) {
                    ViewInflater.show(gold3Text);
                    gold3Text.setText(String.valueOf(bubble.amount));
                    gold3Text.setTag(bubble);
                    gold3Animator = AnimationHelper.startFloating(gold3Text);
                }
                else if (bubble.state == 4) {
                    ViewInflater.show(gold2Text);
                    gold2Text.setText(String.valueOf(bubble.amount));
                    gold2Text.setTag(bubble);
                    gold2Animator = AnimationHelper.startFloating(gold2Text);
                }
        }
    }

    /**
     * Counts below the displayed value are ignored. A higher count raises maxStepCount and is
     * written to App only when it does not come from the sensor. A sensor update ends simulated
     * mode; a server count that arrives while simulating is saved as the next simulated value.
     */
    private void updateStepCount(int count, boolean sensor) {
        if (!isNotBelowCurrent(count))
            return;

        if (count > maxStepCount) {
            if (!sensor)
                App.setSteps(count);
            maxStepCount = count;
        }

        if (useMockSteps) {
            if (sensor)
                useMockSteps = false;
            else
                saveMockStep(count);
        }

        // The display changes only while the content view is visible. A sync started by the sensor
        // runs at most once every 7000 ms.
        if (ViewInflater.isVisible(getContentView())) {
            stepCount = count;
            progressBar.setProgress(stepCount);
            final String countString = stepCount + "";
            // Sets the last digit in size 12; for the single-digit count 0 the span covers the
            // whole string.
            stepNumText.setText(TextSpanHelper.of(countString)
                    .size(12,
                            countString.length() - 1, countString.length())
                    .build());

            if (sensor) {
                final long now = System.currentTimeMillis();
                if (now - lastSyncTime >= 7 * 1000) {
                    fetchWalkStep();
                    lastSyncTime = now;
                }
            }
        }
        // Runs whether or not the view is visible, passing count, count / 30 and count / 2000. For
        // 6000 steps that is 6000, 200.0 and 3.0.
        StepProgressHelper.Builder.getInstance().update(count, count / 30f, count / 2000f);
    }

    /**
     * Equal counts pass, so repeating the same value still redraws the screen and can trigger a
     * sync.
     */
    private boolean isNotBelowCurrent(int count) {
        return count >= stepCount;
    }

    // ------------------ Click ---------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_Walk_help:
                open(JsBrowserFragment.newInstance(ApiUrls.buildApiUrl("help.html")));
                EventTracker.trackEvent("", "");
                break;
            case R.id.home_walk_btn:
                AnimationHelper.cancelAll(buttonAnimator);
                // A selected button means the ladder has not been reached. This state comes from
                // bindWalkStep, or from initViews before the first bind. A toast is shown and no
                // request is sent.
                if (v.isSelected()) {
                    ToastUtils.show("\u7ee7\u7eed\u8d70\u8def\u53ef\u83b7\u5f97\u5956\u52b1");
                    EventTracker.trackEvent("", "");
                    return;
                }
                // A positive result opens the reward overlay and syncs again to fetch the next
                // ladder. The sync is skipped if one is already pending.
                WalkApi.getInstance().rewardLadder()
                        .subscribe(new BaseObserver(callback) {
                            @Override
                            public void onSuccess(Object o) {
                                handleResponse((VmResultInt) o);
                            }

                            public void handleResponse(VmResultInt data) {
                                if (data.result > 0) {
                                    showAd(HomeWalkFragment.this, data.result, false);
                                    fetchWalkStep();
                                }
                            }
                        });
                EventTracker.trackEvent("", "");
                break;
            case R.id.home_walk_invite_text:
                open(JsBrowserFragment.newInstance(ApiUrls.buildApiUrl("invite.html")));
                EventTracker.trackEvent("", "");
                break;
            // Each bubble stops its own floating animator, then uses the shared claim handler.
            case R.id.walk_gold_1:
                AnimationHelper.cancelAll(gold1Animator);
                onBubbleClick(v);
                EventTracker.trackEvent("", "");
                break;
            case R.id.walk_gold_2:
                AnimationHelper.cancelAll(gold2Animator);
                onBubbleClick(v);
                EventTracker.trackEvent("", "");
                break;
            case R.id.walk_gold_3:
                AnimationHelper.cancelAll(gold3Animator);
                onBubbleClick(v);
                EventTracker.trackEvent("", "");
                break;
            case R.id.walk_gold_4_p:
                AnimationHelper.cancelAll(gold4Animator);
                onBubbleClick(v);
                EventTracker.trackEvent("", "");
                break;
        }
    }

    /**
     * Reads the bubble that bindWalkStep stored in the tag. A tag of another type throws inside
     * the try, and the exception is only printed. The view is hidden right after the request is
     * sent, before any response.
     */
    private void onBubbleClick(View v) {
        try {
            final VmWalkStep.VmBubble bubble =
                    (VmWalkStep.VmBubble) v.getTag();
            if (bubble != null) {
                collectBubble(bubble.state, bubble.amount);
                ViewInflater.hide(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * state == 1 becomes the feed flag, so only the gold4Container bubble asks showAd for the feed
     * variant.
     */
    private void collectBubble(int state, int amount) {
        WalkApi.getInstance().rewardBubble(state, amount)
                .subscribe(new BaseObserver(callback) {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((VmResultInt) o);
                    }

                    public void handleResponse(VmResultInt data) {
                        if (data.result > 0)
                            showAd(HomeWalkFragment.this, data.result, state == 1);
                    }
                });
    }

    /**
     * Chooses the reward presentation in priority order: a double ad opens MultiAdOverlay, a popup
     * ad opens GoldAdOverlay, and otherwise the plain gold dialog is shown. The host controller is
     * passed in by the caller.
     */
    public void showAd(BaseController controller, int count, boolean feed) {
        VmAdInfo adInfo = AdInfoProvider.getDoubleAd();
        if (adInfo != null)
            multiAdOverlay = MultiAdOverlay.create(controller, count, feed, adInfo);
        else if (AdInfoProvider.getPopupAd() != null)
            goldAdOverlay = GoldAdOverlay.create(controller, count);
        else
            AdDialogHelper.showGoldDialog(controller, count);
    }

    // -------------- Life Cycle ----------------

    @Override
    public void onDestroy() {
        // Removed before the parent teardown, so no step callback reaches views that are being
        // torn down.
        App.removeStepListener(this);
        super.onDestroy();

        if (adView != null)
            adView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 在开通通知之后，立即尝试消息通知
        if (notificationPending) {
            if (NotificationHelper.areNotificationsEnabled(getHostActivity())) {
                WalkApi.getInstance().switchSystemMessage(1)
                        .subscribe(new BaseObserver(callback) {
                            @Override
                            public void onSuccess(Object o) {
                                handleSwitchResult((VmResultBoolean) o);
                            }

                            public void handleSwitchResult(VmResultBoolean data) {
                                if (data.result)
                                    ToastUtils.show("\u901a\u77e5\u5f00\u542f\u6210\u529f\uff0c\u5230\u201c\u8d5a\u94b1\u201c\u9875\u9762\u9886\u53d6\u5956\u52b1~");
                            }
                        });
                notificationPending = false;
            }
        }
    }


    // ------------ 模拟计步处理 -------------

    private boolean prepareMockSteps(int count) {
        // A zero or negative count means the sensor delivered nothing, so the next simulated count
        // is written to both maxStepCount and App.
        if (count <= 0) {
            maxStepCount = getMockStepCount();
            App.setSteps(maxStepCount);
            useMockSteps = true;
        } else {
            useMockSteps = false;
        }
        return useMockSteps;
    }

    /**
     * Loads the stored simulation once, then takes nextStepNum from it on every call.
     */
    private int getMockStepCount() {
        if (mockStep == null) {
            mockStep = MockWalkStep.load();
        }
        return mockStep.nextStepNum();
    }

    /**
     * Does nothing until getMockStepCount has loaded the simulation.
     */
    private void saveMockStep(int count) {
        if (mockStep != null)
            mockStep.setStepNum(count);
    }
}

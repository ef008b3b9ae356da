/*
 * Renders the "me" tab: avatar, nickname, invite code, gold and cash figures, one ad slot, and a
 * set of entries that open login, settings, web pages, clipboard copies or share flows. Each time
 * the tab is shown, and on every pull-to-refresh, the account and the ad are reloaded. loadAccount
 * stores the fetched VmAccount in the account field and copies nickname and photo into the app
 * user store; updateAccountView then renders from both. All fifteen clickable views report to the
 * single onClick switch, and the share entries first fetch invite data and then pass its first
 * entry to ShareHelper.
 */
package com.ch.bubuduo.controller.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.util.BackListener;
import com.android.base.helper.ClipboardHelper;
import com.android.base.helper.MoneyFormatter;
import com.android.base.helper.TextSpanHelper;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewInflater;
import com.android.base.net.error.ApiException;
import com.android.base.view.ColorfulButton;
import com.android.base.view.RadiusImageView;
import com.ch.bubuduo.R;
import com.ch.bubuduo.ad.AdBuilder;
import com.ch.bubuduo.ad.feed.FeedAdBuilder;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.browser.JsBrowserFragment;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.config.ApiUrls;
import com.ch.bubuduo.config.ColorPalette;
import com.ch.bubuduo.config.ShareHelper;
import com.ch.bubuduo.ads.AdLoader;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.controller.login.LoginController;
import com.ch.bubuduo.controller.settings.SettingsController;
import com.ch.bubuduo.remote.api.InviteApi;
import com.ch.bubuduo.remote.api.UserApi;
import com.ch.bubuduo.remote.observer.BaseObserver;
import com.ch.bubuduo.remote.model.InviteMode;
import com.ch.bubuduo.remote.model.Share;
import com.ch.bubuduo.remote.model.VmAccount;
import com.ch.bubuduo.remote.model.VmAdInfo;

/**
 * 我的页面
 */
public class MeFragment extends HomeTabController implements View.OnClickListener {

    public static MeFragment newInstance(HomeController homeController) {
        MeFragment fragment = new MeFragment();
        fragment.homeController = homeController;
        return fragment;
    }

    private SwipeRefreshLayout refreshLayout;
    private RadiusImageView avatarView;
    private TextView nicknameView;
    private TextView idView;
    private ColorfulButton copyButton;
    private TextView coinsView;
    private TextView cashView;
    private RelativeLayout cashContainer;
    private TextView inviteTipView;
    private TextView inviteView;
    private TextView wxView;
    private TextView qrView;
    private TextView wxGroupView;
    private TextView qqView;
    private TextView earnStrategyView;
    private RelativeLayout feedbackContainer;
    private TextView settingsView;

    /**
     * Last account delivered by loadAccount; updateAccountView reads goldAmount from it, so it
     * must be set first, which only showAccount does.
     */
    private VmAccount account;
    /**
     * Kept only for the channel 1 / type 2 ad branch; the other ad branches hold no reference to
     * their loaders.
     */
    private AdLoader adLoader;

    @Override
    public void initViews() {
        super.initViews();
        refreshLayout = findView(R.id.home_me_swipe);
        avatarView = findView(R.id.avatar);
        nicknameView = findView(R.id.nickname);
        idView = findView(R.id.id);
        copyButton = findView(R.id.copy);
        coinsView = findView(R.id.coins);
        cashView = findView(R.id.cash);
        cashContainer = findView(R.id.cash_container);
        inviteTipView = findView(R.id.invite_tip);
        inviteView = findView(R.id.invite);
        wxView = findView(R.id.wx);
        qrView = findView(R.id.qr);
        wxGroupView = findView(R.id.wx_group);
        qqView = findView(R.id.qq);
        earnStrategyView = findView(R.id.earn_strategy);
        feedbackContainer = findView(R.id.feedback);
        settingsView = findView(R.id.settings);

        // Every listener is this fragment, so onClick tells the views apart by id.
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        idView.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        coinsView.setOnClickListener(this);
        cashContainer.setOnClickListener(this);
        inviteTipView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        qrView.setOnClickListener(this);
        wxGroupView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        earnStrategyView.setOnClickListener(this);
        feedbackContainer.setOnClickListener(this);
        settingsView.setOnClickListener(this);

        refreshLayout.setColorSchemeResources(R.color.color);
        // Pull-to-refresh reloads the same two things as refreshAll; only the account request
        // turns the spinner off again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAccount();
                loadAd();
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();

        // Posting defers the reload to a later turn of the main thread's queue instead of running
        // it inside onShow.
        getContentView().post(this::refreshAll);

        EventTracker.trackPage("");
    }

    /**
     * 进入页面时刷新数据
     */
    private void refreshAll() {
        loadAccount();
        loadAd();
    }

    /**
     * 加载页面的广告
     */
    private void loadAd() {
        final ViewGroup adContainer = findView(R.id.me_ad_container);
        // When no fixed ad is configured nothing happens and the container keeps whatever
        // visibility it already had.
        VmAdInfo adInfo = AdInfoProvider.getFixedAd();
        if (adInfo != null) {
            ViewInflater.show(adContainer);
            // The loader is chosen by channel and type: channel 1 with type 2 uses AdLoader's feed
            // view, channel 2 with type 7 a native express ad, and type 9 uses FeedAdBuilder with
            // any channel. Other pairs, e.g. channel 2 with type 2, leave the container shown with
            // nothing loaded into it. Every branch hides the container on failure so no empty slot
            // stays visible.
            if (adInfo.channel == 1 && adInfo.type == 2) {
                adLoader = AdLoader.create(this, adInfo.posId, adInfo.type, "")
                        .showFeed(adContainer)
                        .setErrorCallback(new BackListener() {
                            @Override
                            public void back() {
                                ViewInflater.hide(adContainer);
                            }
                        });
            } else if (adInfo.channel == 2 && adInfo.type == 7) {
                AdBuilder.create("", adInfo.type)
                        .setErrorListener(new BackListener() {
                            @Override
                            public void back() {
                                ViewInflater.hide(adContainer);
                            }
                        })
                        .loadNativeExpress(adContainer, getContext(), adInfo.posId);
            } else if (adInfo.type == 9) {
                new FeedAdBuilder(this, adInfo.posId, adInfo.getTypeText(), "走走")
                        .into(adContainer)
                        .setFailListener(() -> hideAd(adContainer))
                        .load();
            }
        }
    }

    private static void hideAd(ViewGroup adContainer) {
        ViewInflater.hide(adContainer);
    }

    private void loadAccount() {
        // The spinner is started in onSubscribed and stopped on both success and error, so it only
        // ends when the request does.
        UserApi.getInstance().getMessage().subscribe(new BaseObserver<VmAccount>(callback) {
            @Override
            public void onSubscribed() {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(VmAccount vmAccount) {
                showAccount(vmAccount);
            }

            @Override
            public void handleError(ApiException error) {
                super.handleError(error);
                refreshLayout.setRefreshing(false);
            }

            // Nickname and photo URL are written into the user store because updateAccountView
            // draws them from the store, not from the account object.
            public void showAccount(VmAccount account) {
                refreshLayout.setRefreshing(false);

                MeFragment.this.account = account;
                App.getUserStore().setNickName(account.nickName)
                        .setPhotoUrl(account.photoUrl);
                updateAccountView();
            }
        });
    }

    /**
     * 展示账户信息
     */
    private void updateAccountView() {
        // Avatar, nickname and invite code come from the user store; for a logged-out user the
        // nickname and id texts are overwritten right after and the copy button hidden.
        App.getUserStore()
                .showPhoto(avatarView)
                .showNickName(nicknameView)
                .showInviteCode(idView);

        if (!App.isLoggedIn()) {
            nicknameView.setText("");
            idView.setText("每走一步都有价值");
            ViewInflater.hide(copyButton);
        } else {
            ViewInflater.show(copyButton);
        }

        // The span covers the whole string because its end is the string length, e.g. goldAmount
        // 1234 gives "1234" with 22-size, bold, near-black styling on 0..4.
        String coins = String.valueOf(account.goldAmount);
        String money = coins + "";
        int coinsLength = coins.length();
        coinsView.setText(TextSpanHelper.of(money)
                .color(ColorPalette.colorNearBlack, 0, coinsLength)
                .size(22, 0, coinsLength)
                .bold(0, coinsLength)
                .build());
        // Cash is derived from the same goldAmount through MoneyFormatter, so both figures always
        // come from one balance.
        String cash = MoneyFormatter.format(account.goldAmount);
        money = cash + "";
        int cashLength = cash.length();
        cashView.setText(TextSpanHelper.of(money)
                .color(ColorPalette.colorNearBlack, 0, cashLength)
                .size(22, 0, cashLength)
                .bold(0, cashLength)
                .build());
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_me;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.nickname:
            case R.id.id:
                // These three views only act for logged-out users; a logged-in tap does nothing.
                if (!App.isLoggedIn()) {
                    open(LoginController.createRoot());
                    EventTracker.trackClick("", "");
                }
                break;
            case R.id.copy:
                // The copied value comes from getUserId in the user store, while idView's text was
                // set through showInviteCode.
                ClipboardHelper.copy(App.getUserStore().getUserId());
                ToastUtils.show("已复制到剪切板");
                EventTracker.trackClick("", "");
                break;
            case R.id.settings:
                open(SettingsController.newInstance());
                EventTracker.trackClick("", "");
                break;
            case R.id.coins:
                // Web entries open JsBrowserFragment on a page address built by
                // ApiUrls.buildApiUrl.
                open(JsBrowserFragment.newInstance(ApiUrls.buildApiUrl("gold.html")));
                EventTracker.trackClick("", "");
                break;
            case R.id.cash_container:
                open(JsBrowserFragment.newInstance(ApiUrls.buildApiUrl("mall.html")));
                EventTracker.trackClick("", "");
                break;
            case R.id.invite_tip:
            case R.id.invite:
                open(JsBrowserFragment.newInstance(ApiUrls.buildApiUrl("invite.html")));
                EventTracker.trackClick("", "");
                break;
            case R.id.qr:
                open(JsBrowserFragment.newInstance(ApiUrls.buildApiUrl("face.html")));
                EventTracker.trackClick("", "");
                break;
            case R.id.wx:
                // Share entries pass their own view id so shareTo can pick the target once the
                // invite data arrives.
                shareTo(R.id.wx);
                EventTracker.trackClick("", "");
                break;
            case R.id.feedback:
                ClipboardHelper.copy(SettingsController.feedbackContact);
                ToastUtils.show("");
                EventTracker.trackClick("", "");
                break;
            case R.id.wx_group:
                shareTo(R.id.wx_group);
                EventTracker.trackClick("", "");
                break;
            case R.id.qq:
                shareTo(R.id.qq);
                EventTracker.trackClick("", "");
                break;
            case R.id.earn_strategy:
                open(JsBrowserFragment.newInstance(ApiUrls.buildApiUrl("help.html")));
                EventTracker.trackClick("", "");
                break;
        }
    }

    /**
     * Fetches the invite list on each tap; the observer is given null instead of callback.
     */
    private void shareTo(final int id) {
        InviteApi.getInstance().fetchInvite()
                .subscribe(new BaseObserver<InviteMode>(null) {
                    @Override
                    public void onSuccess(InviteMode inviteMode) {
                        showShare(inviteMode);
                    }

                    public void showShare(InviteMode inviteMode) {
                        // A null response, null list or empty list ends silently without sharing.
                        if (inviteMode == null || inviteMode.invite == null || inviteMode.invite.isEmpty()) {
                            return;
                        }
                        // Only the first Share in the list is used; its image URL and built link
                        // go to every target.
                        Share share = inviteMode.invite.get(0);
                        // wx and wx_group both share to "wechat", qq to "qq"; any other id does
                        // nothing.
                        switch (id) {
                            case R.id.wx:
                                ShareHelper.shareStepCard(MeFragment.this, "wechat", share.imgurl, share.buildUrl());
                                break;
                            case R.id.wx_group:
                                ShareHelper.shareStepCard(MeFragment.this, "wechat", share.imgurl, share.buildUrl());
                                break;
                            case R.id.qq:
                                ShareHelper.shareStepCard(MeFragment.this, "qq", share.imgurl, share.buildUrl());
                                break;
                        }
                    }
                });
    }
}

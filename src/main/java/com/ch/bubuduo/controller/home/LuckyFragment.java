/*
 * Shows a feed of lucky cards fetched through LuckyApi, together with the user's gold total and a
 * countdown until the feed refreshes. loadLuckyIndex requests the feed, and renderLuckyIndex fills
 * the adapter's list, toggles the empty view and starts a CountDownTimer whose finish calls
 * loadLuckyIndex again, so fetching repeats for as long as the views exist. Tapping a card opens
 * LuckyCardController, with a scratch-card ad shown first when the used count is a positive
 * multiple of num. A successful result updates the shared luckyIndex counters and removes that
 * card from the list.
 */
package com.ch.bubuduo.controller.home;

import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.util.BackListener;
import com.android.base.util.CollectionUtils;
import com.android.base.controller.BaseController;
import com.android.base.helper.TextSpanHelper;
import com.android.base.helper.TimeHelper;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewInflater;
import com.android.base.net.error.ApiException;
import com.android.base.view.RecyclerView;
import com.ch.bubuduo.R;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.config.ImageUtils;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.controller.LuckyCardController;
import com.ch.bubuduo.overlay.AdPresenterBuilder;
import com.ch.bubuduo.remote.api.LuckyApi;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.remote.model.VmLuckyIndex;
import com.ch.bubuduo.remote.observer.BaseObserver;

import java.util.ArrayList;
import java.util.List;

public class LuckyFragment extends HomeTabController {
    protected RecyclerView videoList;
    protected TextView totalGoldView;
    protected TextView countDownView;
    protected RelativeLayout emptyContainer;
    protected TextView emptyCountDownView;
    private AdPresenterBuilder dialog;
    /**
     * Last fetched index; drawLucky changes its used and amount fields locally until the next
     * fetch replaces the whole object.
     */
    private VmLuckyIndex luckyIndex;

    /**
     * Backing list handed to the adapter in initViews; it is cleared and refilled rather than
     * replaced, because the adapter keeps this same reference.
     */
    private List<VmLuckyIndex.VmLucky> luckyList;
    /**
     * Holds at most one running timer; cancelCountDown stops it and resets it to null.
     */
    private CountDownTimer countDownTimer;

    public static LuckyFragment newInstance(HomeController controller) {
        LuckyFragment f = new LuckyFragment();
        f.homeController = controller;
        return f;
    }

    @Override
    public void initViews() {
        super.initViews();
        getSwipeBackLayout().setEnableGesture(false);
        videoList = findView(getListId());
        totalGoldView = findView(R.id.total_gold);
        countDownView = findView(R.id.count_down);
        emptyContainer = findView(R.id.none_container);
        emptyCountDownView = findView(R.id.none_count_down);


        videoList.disableRefresh();

        // The whole feed arrives in one response, so a load-more request only clears the loading
        // flag.
        videoList.setLoadMoreListener(new BackListener() {
            @Override
            public void back() {
                videoList.setLoadingMore(false);
            }
        }).setAdapter(new RecyclerView.BaseAdapter(luckyList = new ArrayList<>(),
                new RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.BaseViewHolder create(ViewGroup parent, int viewType) {
                        return new LuckyViewHolder(parent, R.layout.home_lucky_item);
                    }
                }

        ));
        loadLuckyIndex();
    }

    private void loadLuckyIndex() {
        LuckyApi.getInstance().fetchLuckyFeed().subscribe(new BaseObserver<VmLuckyIndex>(callback) {

            @Override
            public void onSubscribed() {
                super.onSubscribed();
                getLoadingView().show();
            }

            @Override
            public void onSuccess(VmLuckyIndex data) {
                getLoadingView().hide();
                // A null response leaves the previous list and timer in place.
                if (data != null) {
                    luckyIndex = data;
                    renderLuckyIndex(data);
                }
            }

            @Override
            public void handleError(ApiException error) {
                super.handleError(error);
                getLoadingView().hide();
            }
        });
    }


    private void renderLuckyIndex(VmLuckyIndex data) {
        // Clearing and then refilling keeps the adapter bound to the same list instance.
        luckyList.clear();
        totalGoldView.setText(String.valueOf(data.amount));
        luckyList.addAll(data.feed);
        videoList.getBaseAdapter().notifyDataSetChanged();

        // The empty container is shown when the feed has no cards and hidden otherwise, so a later
        // non-empty reload hides it again.
        if (CollectionUtils.isEmpty(luckyList)) {
            ViewInflater.show(emptyContainer);
        } else {
            ViewInflater.hide(emptyContainer);
        }

        // Each reload runs this method again, so the old timer is stopped first to keep two timers
        // from ticking and reloading twice.
        cancelCountDown();

        // data.countDown is the total in milliseconds with one tick per second; for example, 65000
        // gives about 65 updates before onFinish.
        countDownTimer = new CountDownTimer(data.countDown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (countDownView != null) {
                    // The same formatted text goes to both the list header and the empty view, so
                    // the countdown stays visible when there are no cards.
                    String countDown = TimeHelper.formatCountDown(millisUntilFinished);
                    countDownView.setText(countDown);
                    emptyCountDownView.setText(countDown);
                }
            }

            @Override
            public void onFinish() {
                if (countDownView != null) {
                    String countDown = TimeHelper.formatCountDown(0);
                    countDownView.setText(countDown);
                    emptyCountDownView.setText(countDown);
                    // After the label shows zero, the feed is fetched again after 500 ms, and that
                    // response starts a new timer, which keeps the cycle going.
                    countDownView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadLuckyIndex();
                        }
                    }, 500);
                }
            }
        };
        countDownTimer.start();
    }


    @Override
    public void onShow() {
        super.onShow();
        EventTracker.trackPage("");
    }

    /**
     * A second call finds the field null and does nothing.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before super.onDestroy so that neither its ticks nor its delayed
        // reload run against a destroyed controller.
        cancelCountDown();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_lucky;
    }


    protected int getListId() {
        return R.id.recycler;
    }

    public class LuckyViewHolder extends RecyclerView.BaseViewHolder {


        private ImageView coverView;
        private TextView titleView;
        private ImageView iconView;


        public LuckyViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void bindViews() {
            coverView = findItemView(R.id.image);
            titleView = findItemView(R.id.title);
            iconView = findItemView(R.id.icon);
        }

        @Override
        public void bindData(int dataIndex) {

            final VmLuckyIndex.VmLucky item = (VmLuckyIndex.VmLucky) getItem(dataIndex);
            ImageUtils.loadImage(
                    LuckyFragment.this, item.url, coverView, false);

            // Gold cards show desc unchanged with the gold icon; any other card enlarges only the
            // last character of desc to size 17, for example the span from 3 to 4 on a
            // four-character text.
            if (item.gold > 0) {
                titleView.setText(item.desc);
                iconView.setImageResource(R.mipmap.lucky_gold_icon);
            } else {
                titleView.setText(TextSpanHelper.of(item.desc)
                        .size(17, item.desc.length() - 1, item.desc.length()).build());
                iconView.setImageResource(R.mipmap.lucky_rmb_icon);
            }
        }


        @Override
        public void onItemClick(int headIndex, int newsIndex) {

            final VmLuckyIndex.VmLucky lucky = (VmLuckyIndex.VmLucky) getItem(headIndex);

            boolean withAd = false;

            // An ad comes before the draw only when used is a positive multiple of num; with num
            // 3, used values 3, 6 and 9 trigger it, while 0 and the values in between go straight
            // to drawLucky.
            if (luckyIndex.used > 0 && luckyIndex.used % luckyIndex.num == 0) {
                VmAdInfo scratchCardAd = AdInfoProvider.getScratchCardAd();
                if (scratchCardAd != null) {

                    // Whether the ad succeeds or fails, the card is still drawn; only the withAd
                    // flag passed to LuckyCardController differs.
                    dialog = new AdPresenterBuilder(LuckyFragment.this, scratchCardAd, "")
                            .setSuccessCallback(() -> claimWithAd(lucky))
                            .setFailCallback(() -> claimWithoutAd(lucky)).load();
                    ToastUtils.show("");
                } else {
                    drawLucky(lucky, withAd);
                }
            } else {
                drawLucky(lucky, withAd);
            }

            // The click event is recorded separately for gold cards and for other cards.
            if (lucky.gold > 0) {
                EventTracker.trackClick("", "");
            } else {
                EventTracker.trackClick("", "");
            }
        }

        private void claimWithAd(final VmLuckyIndex.VmLucky item) {
            drawLucky(item, true);
        }

        private void claimWithoutAd(final VmLuckyIndex.VmLucky item) {
            drawLucky(item, false);
        }
    }

    private void drawLucky(final VmLuckyIndex.VmLucky item, boolean withAd) {
        // The current gold total is passed so the card screen starts from the same amount that
        // this list shows.
        LuckyCardController controller = LuckyCardController.newInstance(item, luckyIndex.amount, withAd);
        open(controller.setResultListener(new BaseController.ResultListener() {
            @Override
            public void onResult(BaseController.Result result) {
                try {
                    // Only successful results count as a used card; any other result leaves the
                    // list and counters unchanged.
                    if (result.isSuccess()) {
                        luckyIndex.used += 1;
                        // The result value is read as the gold won; a positive amount is added to
                        // the total and shown at once.
                        int gold = (int) result.getValue();
                        if (gold > 0) {
                            luckyIndex.amount += gold;
                            totalGoldView.setText(String.valueOf(luckyIndex.amount));
                        }
                        // Only the drawn card is removed with notifyItemRemoved, so the other rows
                        // keep their positions without a full rebind.
                        int pos = luckyList.indexOf(item);
                        luckyList.remove(pos);
                        videoList.getAdapter().notifyItemRemoved(pos);
                        if (CollectionUtils.isEmpty(luckyList)) {
                            ViewInflater.show(emptyContainer);
                        }
                    }

                } catch (Exception e) {
                    // Any failure while applying the result is printed and not rethrown, which
                    // leaves the screen in whatever state it had reached.
                    e.printStackTrace();
                }
            }
        }));
    }
}

/*
 * Runs a scratch-card game screen. initViews wires the views and the scratch listener, then asks
 * LuckyApi.awardLuckyMessage for the card; onInfoLoaded stores it and populateItems fills a 3x3
 * grid of TipItems. A finger-hand guide shows 3 seconds after the user stops scratching and hides
 * when scratching starts. When erasing completes, matching-icon cells bump, then requestReward
 * calls getLuckyReward, adds the result to the running total and opens a LuckyOverlay whose close
 * listener closes this controller. Once scratching has started, back presses show a message
 * instead of closing.
 */
package com.ch.bubuduo.controller;

import android.animation.Animator;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.controller.BaseController;
import com.android.base.helper.LoginHelper;
import com.android.base.helper.ViewInflater;
import com.android.base.net.error.ApiException;
import com.android.base.util.BackListener;
import com.android.base.util.RandomUtil;
import com.android.base.view.OverlayFragment;
import com.android.base.view.RecyclerView;
import com.ch.bubuduo.R;
import com.ch.bubuduo.anim.AnimationHelper;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.dialog.AdDialogHelper;
import com.ch.bubuduo.overlay.LuckyOverlay;
import com.ch.bubuduo.model.TipItem;
import com.ch.bubuduo.remote.api.LuckyApi;
import com.ch.bubuduo.remote.model.VmLuckyIndex;
import com.ch.bubuduo.remote.model.VmLuckyInfo;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.observer.BaseObserver;
import com.ch.bubuduo.view.ScratchView;
import com.ch.bubuduo.view.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class LuckyCardController extends BaseController implements View.OnClickListener {

    private ScratchView scratchView;
    private RecyclerView prizeList;
    private View tipContainer;
    private ImageView tipImage;
    private ImageView backButton;
    private ImageView helpButton;
    private TextView totalGold;
    private TextView maxGold;
    /**
     * Gold total shown in totalGold; set by newInstance and increased by each reward result.
     */
    private int totalAmount;
    /**
     * Backing list of the grid adapter; the list is created in initViews while the adapter is
     * built, so populateItems must not run before initViews.
     */
    private List<TipItem> items;
    private VmLuckyInfo luckyInfo;
    /**
     * Starts true and is set false when scratching starts; nothing here sets it back, so
     * afterwards the screen closes only through the reward overlay.
     */
    private boolean canExit = true;
    private VmLuckyIndex.VmLucky lucky;
    /**
     * Passed unchanged to awardLuckyMessage.
     */
    private boolean reuseResult;
    /**
     * Replaced by startGuide and set to null by stopGuide, so it can be null between those calls.
     */
    private Handler guideHandler = new Handler();
    private Animator guideAnimator;
    /**
     * Image views bound to type-1 cells; refilled by ImageHolder.bindData after populateItems
     * clears it, and read by onEraseComplete.
     */
    private List<ImageView> winningViews=new ArrayList<>();
    private ImageView guideHand;
    /**
     * Posted by startGuide with a 3-second delay; shows the hand and keeps its animator so
     * stopGuide can cancel it.
     */
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            ViewInflater.show(guideHand);
            guideAnimator = AnimationHelper.startWander(guideHand);
        }
    };

    /**
     * Fields are set directly without arguments; lucky must be non-null because initViews reads
     * its desc and gold.
     */
    public static LuckyCardController newInstance(@NonNull VmLuckyIndex.VmLucky lucky,
                                                  int totalAmount, boolean reuseResult) {
        LuckyCardController ctrl = new LuckyCardController();
        ctrl.lucky = lucky;
        ctrl.reuseResult = reuseResult;
        ctrl.totalAmount = totalAmount;
        return ctrl;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lucky;
    }

    @Override
    public void initViews() {
        scratchView = findView(R.id.scratch_view);
        prizeList = findView(R.id.recycler);
        tipContainer = findView(R.id.tip_container);
        tipImage = findView(R.id.tip_image);
        backButton = findView(R.id.back);
        totalGold = findView(R.id.total_gold);
        helpButton = findView(R.id.help);
        maxGold = findView(R.id.max_gold);
        guideHand = findView(R.id.guide_hand);

        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        prizeList.addItemDecoration(new GridSpacingDecoration(5));
        // Three columns over the nine items from populateItems give a 3x3 grid; the default
        // factory makes ImageHolders on lucky_item.
        prizeList.gridLayout(3).setAdapter(new RecyclerView.BaseAdapter(items = new ArrayList<>(), new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.BaseViewHolder create(ViewGroup parent, int viewType) {
                return new ImageHolder(parent, R.layout.lucky_item);
            }
        }) {
            @Override
            public RecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Routed through createHolder so the viewType override below applies to every
                // holder.
                return createHolder(parent, viewType);
            }

            @Override
            public RecyclerView.BaseViewHolder createHolder(ViewGroup parent, int viewType) {
                // Only view type 2 gets a GoldHolder on lucky_item_gold; every other type falls
                // back to the default ImageHolder factory.
                if (viewType != 2)
                    return super.createHolder(parent, viewType);
                return createHolder(new RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.BaseViewHolder create(ViewGroup parent, int viewType) {
                        return new GoldHolder(parent, R.layout.lucky_item_gold);
                    }
                }, parent, viewType);
            }

            @Override
            public int getItemViewType(int position) {
                // The view type is the TipItem's own type field, so it decides which holder binds
                // the cell.
                return ((TipItem) getItems().get(position)).type;
            }
        });

        scratchView.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onEraseStart(ScratchView view) {
                canExit = false;
                // The first touch hides the tip and stops the guide.
                ViewInflater.hide(tipContainer);
                stopGuide();
            }

            @Override
            public void onEraseStop(ScratchView view) {
                // Restarts the 3-second idle timer, so the hand returns if the user pauses.
                startGuide();
            }

            @Override
            public void onPercentChanged(int percent) {

            }

            @Override
            public void onEraseComplete(ScratchView view) {
                // Clears the scratch layer first so the matching icons under it are visible while
                // they bump.
                view.clear();
                stopGuide();
                //播放放大缩小动画
                for(ImageView img : winningViews){
                    AnimationHelper.playScaleBump(img);
                }
                // The 600 ms delay lets the bump animation play before the reward request and
                // overlay.
                view.postDelayed(this::completeReward, 600);
                EventTracker.track("幸运卡", "刮卡");
            }

            private void completeReward() {
                requestReward();
                canExit = false;
            }
        });
        scratchView.setMaxPercent(60);
        totalGold.setText(String.valueOf(totalAmount));
        maxGold.setText(lucky.desc);
        // A negative gold value puts lucky_rmb_icon on the left of the max-gold label.
        if (lucky.gold < 0) {
            maxGold.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.lucky_rmb_icon, 0, 0, 0);
        }
        // The loading view shows on subscribe and hides on success or error; on success the card
        // info is stored before populateItems reads it.
        LuckyApi.getInstance().awardLuckyMessage(reuseResult, lucky.gold)
                .subscribe(new BaseObserver(callback) {
                    @Override
                    public void onSuccess(Object value) {
                        onInfoLoaded((VmLuckyInfo) value);
                    }

                    @Override
                    public void onSubscribed() {
                        super.onSubscribed();
                        getLoadingView().show();
                    }

                    public void onInfoLoaded(VmLuckyInfo luckyInfo) {
                        getLoadingView().hide();
                        LuckyCardController.this.luckyInfo = luckyInfo;
                        populateItems();
                    }

                    @Override
                    public void handleError(ApiException e) {
                        super.handleError(e);
                        getLoadingView().hide();
                    }
                });
        // Starts the idle guide at once, so the hand appears 3 seconds after the screen opens if
        // no scratching begins.
        startGuide();
        EventTracker.track("幸运卡");
    }

    private void populateItems() {
        // One random icon of 1 to 20 is shared by all matching cells; the grey cells draw from 1
        // to 16.
        String imagePath = "icon/" + RandomUtil.randomInt(1, 20) + ".png";
        tipImage.setImageBitmap(LoginHelper.loadBitmap(imagePath));
        List<Integer> values;
        boolean goldIn = false;
        // Three icon matches are only placed when the server says lucky and the amount reaches the
        // card's gold; otherwise the first picked cell shows the amount, leaving two icons when
        // amount is at least 50, else one. For example, with amount 30 and picks [4, 0], cell 4
        // shows 30 and cell 0 the icon.
        if (luckyInfo.lucky && luckyInfo.amount >= lucky.gold) {
            values = RandomUtil.randomIntList(0, 8, 3);
            goldIn = true;
        } else {
            if (luckyInfo.amount >= 50) {
                values = RandomUtil.randomIntList(0, 8, 3);
            } else {
                values = RandomUtil.randomIntList(0, 8, 2);
            }
        }
        // the picked cells show the shared icon (the first one shows the gold amount unless it is a win), the rest gray icons
        for (int index = 0; index < 9; index++) {
            boolean exist = false;
            for (int value = 0; value < values.size(); value++) {
                if (values.get(value) == index) {
                    if (value == 0 && !goldIn) {
                        items.add(TipItem.ofValue(luckyInfo.amount));
                    } else {
                        items.add(TipItem.of(1, imagePath));
                    }
                    exist = true;
                }
            }
            if (!exist) {
                items.add(TipItem.of(0, "icon_gray/" + RandomUtil.randomInt(1, 16) + ".png"));
            }
        }
        // Cleared before notifying the adapter so the rebind collects only the new matching cells.
        winningViews.clear();
        if (prizeList != null) {
            prizeList.getBaseAdapter().notifyDataSetChanged();
        }
    }

    private void requestReward() {
        LuckyApi.getInstance().getLuckyReward(lucky.index)
                .subscribe(new BaseObserver(callback) {
                    @Override
                    public void onSuccess(Object value) {
                        onRewardResult((VmResultInt) value);
                    }

                    public void onRewardResult(VmResultInt result) {
                        // Hands the reward amount back as this controller's result before the
                        // overlay opens.
                        setResult(result.result);
                        if (totalGold != null) {
                            // Adds the reward to the running total, e.g. 1200 plus 30 shows 1230.
                            totalGold.setText(String.valueOf(totalAmount += result.result));
                        }
                        LuckyOverlay.create(LuckyCardController.this, result.result)
                                .setCloseListener(new BackListener() {
                                    @Override
                                    public void back() {
                                        close();
                                    }
                                });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackRequested();
                break;
            case R.id.help:
                // The help text tells the user that three identical patterns win.
                AdDialogHelper.showDialog(this, "刮中3个相同图案即可中奖", "", "确定", false, null);
                EventTracker.track("幸运卡", "帮助");
                break;
        }
    }

    @Override
    public boolean isGestureEnabled() {
        onBackRequested();
        return true;
    }

    private void onBackRequested() {
        if (canExit) {
            close();
        } else {
            // Message telling the user a card is not fully scratched; its only button just
            // dismisses it.
            OverlayFragment.messageBuilder("还有卡片没有刮完")
                    .setNegativeButton("确定")
                    .show(getHostActivity());
        }
    }

    /**
     * Shows the gold amount of a TipItem in the grid cell; items with a null value are skipped.
     */
    public class GoldHolder extends RecyclerView.BaseViewHolder {

        private TextView goldText;

        public GoldHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void bindViews() {
            goldText = findItemView(R.id.gold);
        }

        @Override
        public void bindData(int position) {
            TipItem item = (TipItem) getItem(position);
            if (item == null) return;
            goldText.setText(String.valueOf(item.value));
        }
    }

    /**
     * Draws a TipItem's image from its text path and records type-1 cells in winningViews so they
     * can bump when scratching completes.
     */
    public class ImageHolder extends RecyclerView.BaseViewHolder {

        private ImageView prizeImage;

        public ImageHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void bindViews() {
            prizeImage = findItemView(R.id.image);
        }

        @Override
        public void bindData(int position) {
            TipItem item = (TipItem) getItem(position);
            if (item == null) return;
            if (item.type != 1) {
                prizeImage.setImageBitmap(LoginHelper.loadBitmap(item.text));
            } else {
                prizeImage.setImageBitmap(LoginHelper.loadBitmap(item.text));
                winningViews.add(prizeImage);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes any pending guide runnable and animator before the view is destroyed, so the
        // hand is not shown afterwards.
        stopGuide();
        super.onDestroyView();
    }

    private void startGuide() {
        // Stopping first drops any earlier timer, so repeated calls leave one pending post.
        stopGuide();
        guideHandler = new Handler();
        guideHandler.postDelayed(guideRunnable, 3000);
    }

    private void stopGuide() {
        // The null check covers calls after an earlier stop; the animator cancel and hide still
        // run.
        if (guideHandler != null) {
            guideHandler.removeCallbacks(guideRunnable);
            guideHandler = null;
        }
        AnimationHelper.cancelAll(guideAnimator);
        ViewInflater.hide(guideHand);
    }
}

/*
 * Shows a gold amount in an overlay with a rotating light and a popup ad picked by channel and
 * type, and the close button works right away. The constructor builds and shows the overlay at
 * once. The bind callback looks up the views, starts the animation, loads the ad and keeps the
 * loader, animator and floating ad view in fields. The close handler later cancels the animation,
 * hides the floating ad view and calls the listener from setCloseListener.
 */
package com.ch.bubuduo.overlay;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.util.BackListener;
import com.android.base.controller.BaseController;
import com.android.base.helper.TextSpanHelper;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.R;
import com.ch.bubuduo.ad.feed.FeedAdBuilder;
import com.ch.bubuduo.ad.AdBuilder;
import com.ch.bubuduo.anim.AnimationHelper;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.ads.AdLoader;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.view.FloatingAdView;

public class LuckyOverlay {

    private String adPosition = "";

    private BaseController controller;
    private int amount;
    private BackListener closeListener;

    private AdLoader adLoader;
    private FloatingAdView adView;
    private Animator animator;
    private OverlayFragment overlay;

    public LuckyOverlay(BaseController controller, int amount) {
        this.controller = controller;
        this.amount = amount;

        buildView();
    }

    public static LuckyOverlay create(BaseController controller, int amount) {
        return new LuckyOverlay(controller, amount);
    }

    /**
     * The overlay is already showing once create returns, so the listener must be set on that
     * returned object before the overlay closes; it runs last in the close handler.
     */
    public LuckyOverlay setCloseListener(BackListener listener) {
        closeListener = listener;
        return this;
    }

    private void buildView() {
        overlay = OverlayFragment.newInstance(R.layout.overlay_lucky)
                .setDismissOnBack(false)
                .setBackListener(new OverlayFragment.OnOverlayBackListener() {

                    @Override
                    public void back(OverlayFragment f, View v) {
                        // A show event is recorded each time the overlay's view is bound, before
                        // any ad loads.
                        EventTracker.trackShow(adPosition);

                        ImageView topLightView = v.findViewById(R.id.top_light);
                        final TextView goldView = v.findViewById(R.id.gold);
                        final TextView closeView = v.findViewById(R.id.close);
                        final ViewGroup adContainer = v.findViewById(R.id.ad_container);
                        final ViewGroup adViewContainer = v.findViewById(R.id.image_container);

                        // There is no countdown here, so closing is possible as soon as the view
                        // binds.
                        closeView.setOnClickListener(clickListener);

                        // The animator is stored so the close handler can pass it to
                        // AnimationHelper.cancelAll.
                        animator = AnimationHelper.startRotation(topLightView);

                        String max = amount + "";
                        goldView.setText(TextSpanHelper.of(max)
                                .size(16, String.valueOf(amount).length(), max.length())
                                .build());

                        // Branches are tried in order: channel 1 with type 2, then channel 2 with
                        // type 7, then type 9 on any channel; a null result or any other pair
                        // loads no ad.
                        VmAdInfo info = AdInfoProvider.getPopupAd();
                        if (info != null) {
                            if (info.channel == 1 && info.type == 2) {
                                adLoader = AdLoader.create(controller, info.posId, info.type, adPosition)
                                        .setCloseCallback(() -> closeOverlay3(f))
                                        .showFeed(adContainer, new BackListener() {
                                            @Override
                                            public void back() {
                                                // The floating ad view is created only once the feed
                                                // ad reports it is shown, and it is kept in the
                                                // field so the close handler can hide and release
                                                // it.
                                                adView = new FloatingAdView();
                                                adView.attach(adViewContainer);
                                                adView.start();
                                            }
                                        });
                            } else if (info.channel == 2 && info.type == 7) {
                                // This path keeps no loader and starts no floating ad view; only
                                // its close callback ties it to the overlay.
                                AdBuilder.create(adPosition, info.type)
                                        .setCloseCallback(() -> closeOverlay2(f))
                                        .loadNativeExpress(adContainer, controller.getContext(), info.posId);
                            } else if (info.type == 9) {
                                new FeedAdBuilder(controller, info.posId, info.getTypeText(), adPosition)
                                        .into(adContainer)
                                        .setShowListener(new BackListener() {
                                            @Override
                                            public void back() {
                                                adView = new FloatingAdView();
                                                adView.attach(adViewContainer);
                                                adView.start();
                                            }
                                        })
                                        .setCloseCallback(() -> closeOverlay(f))
                                        .load();
                            }
                        }
                    }

                    // Built when this listener object is created, so it exists before back wires
                    // it to the close view.
                    View.OnClickListener clickListener = this::onCloseClick;

                    private void onCloseClick(View v) {
                        if (v.getId() == R.id.close) {
                            // Dismisses through the outer overlay field, which holds the fragment
                            // returned by show; the tracking call follows the dismissal.
                            OverlayFragment.dismiss(overlay);
                            EventTracker.track(adPosition, "");
                        }
                    }

                    // Each ad path's close callback dismisses the fragment handed to back rather
                    // than the field.
                    private void closeOverlay3(OverlayFragment f) {
                        OverlayFragment.dismiss(f);
                    }

                    private void closeOverlay2(OverlayFragment f) {
                        OverlayFragment.dismiss(f);
                    }

                    private void closeOverlay(OverlayFragment f) {
                        OverlayFragment.dismiss(f);
                    }
                })
                .setDismissOnBack(false)
                .setCloseListener(new BackListener() {
                    @Override
                    public void back() {
                        // Teardown order: stop the animation, hide and drop the floating ad view
                        // if one was attached, then notify the caller's listener if set.
                        AnimationHelper.cancelAll(animator);
                        if (adView != null) {
                            adView.hide();
                            adView = null;
                        }
                        if (closeListener != null) {
                            closeListener.back();
                        }
                    }
                })
                .show(controller.getActivity());
    }
}

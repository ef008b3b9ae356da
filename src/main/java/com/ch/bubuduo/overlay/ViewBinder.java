/*
 * Binds the GoldAdOverlay view once it exists. It starts the light animation, fills in the gold
 * text and header image by the owner's mode, loads a popup ad picked by channel and type, and
 * keeps the close button locked for a short countdown. It reads and writes the owner's fields
 * directly, so the animator and floating ad view it stores are the ones the owner's close handler
 * cancels and hides. Ad error callbacks cut the countdown short and unlock closing at once.
 */
package com.ch.bubuduo.overlay;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.util.BackListener;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.R;
import com.ch.bubuduo.ad.feed.FeedAdBuilder;
import com.ch.bubuduo.ad.AdBuilder;
import com.ch.bubuduo.anim.AnimationHelper;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.config.TimerUtils;
import com.ch.bubuduo.ads.AdLoader;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.view.FloatingAdView;

import java.text.MessageFormat;

class ViewBinder implements OverlayFragment.OnOverlayBackListener {

	final GoldAdOverlay owner;
	private CountDownTimer countDownTimer;

	ViewBinder(GoldAdOverlay owner) {
		this.owner = owner;
	}


	@Override
	public void back(OverlayFragment f, View v) {
		ImageView topImageView = v.findViewById(R.id.top_image);
		ImageView topLightView = v.findViewById(R.id.top_light);
		final TextView goldView = v.findViewById(R.id.gold);
		final TextView closeView = v.findViewById(R.id.close);
		final ViewGroup adContainer = v.findViewById(R.id.ad_container);
		final ViewGroup adViewContainer = v.findViewById(R.id.image_container);

		owner.animator = AnimationHelper.startRotation(topLightView);

		// MessageFormat puts the amount in place of {0}; both multiplied modes also swap the
		// header image, while the plain mode keeps the layout's image.
		if (owner.mode == GoldAdOverlay.MODE_MULTIPLE) {
			goldView.setText(MessageFormat.format("翻倍成功 共获得{0}金币", owner.amount));
			topImageView.setImageResource(R.mipmap.overlay_multi_gold_top);
		} else if (owner.mode == GoldAdOverlay.MODE_WIN) {
			goldView.setText(MessageFormat.format("恭喜 共获得{0}金币", owner.amount));
			topImageView.setImageResource(R.mipmap.overlay_multi_gold_top);
		} else {
			goldView.setText(MessageFormat.format("恭喜获得{0}金币", owner.amount));
		}

		VmAdInfo info = AdInfoProvider.getPopupAd();
		if (info != null) {
			// Branch order: channel 1 with type 2, then channel 2 with type 7, then type 9 on any
			// channel; if no popup ad is configured or none match, only the text, animation and
			// countdown run.
			if (info.channel == 1 && info.type == 2) {
				owner.adLoader = AdLoader.create(owner.controller, info.posId, info.type, owner.adPosition)
						.setCloseCallback(()->closeOverlay3(f))
						.setErrorCallback(()->enableClose3(closeView))
						.showFeed(adContainer, new BackListener() {
							@Override
							public void back() {
								// The floating ad view is attached only after the feed ad is
								// shown, and it is stored on the owner so the owner's close
								// handler can hide it.
								owner.adView = new FloatingAdView();
								owner.adView.attach(adViewContainer);
								owner.adView.start();
							}
						});
			} else if (info.channel == 2 && info.type == 7) {
				AdBuilder.create(owner.adPosition, info.type)
						.setCloseCallback(()->closeOverlay2(f))
						.setErrorListener(()->enableClose2(closeView))
						.loadNativeExpress(adContainer, owner.controller.getContext(), info.posId);
			} else if (info.type == 9) {
				new FeedAdBuilder(owner.controller, info.posId, info.getTypeText(), owner.adPosition)
						.into(adContainer)
						.setShowListener(new BackListener() {
							@Override
							public void back() {
								owner.adView = new FloatingAdView();
								owner.adView.attach(adViewContainer);
								owner.adView.start();
							}
						})
						.setCloseCallback(()->closeOverlay(f))
						.setFailListener(()->enableClose(closeView))
						.load();
			}
		}

		startCountdown(closeView);
	}

	View.OnClickListener closeClickListener = this::onCloseClick;

	private void onCloseClick(View v) {
		if (v.getId() == R.id.close) {
			// Dismisses the fragment the owner got back from show, while the ad close callbacks
			// dismiss the one passed to back.
			OverlayFragment.dismiss(owner.overlay);
			EventTracker.track(owner.adPosition, "");
		}
	}

	private static void closeOverlay3(OverlayFragment f) {
		OverlayFragment.dismiss(f);
	}

	/**
	 * Cancelling first stops further ticks from overwriting the text after closing is unlocked.
	 */
	private void enableClose3(TextView closeView) {
		TimerUtils.cancelTimer(countDownTimer);
		closeView.setText("");
		closeView.setOnClickListener(closeClickListener);
	}

	private static void closeOverlay2(OverlayFragment f) {
		OverlayFragment.dismiss(f);
	}

	private void enableClose2(TextView closeView) {
		TimerUtils.cancelTimer(countDownTimer);
		closeView.setText("");
		closeView.setOnClickListener(closeClickListener);
	}

	private static void closeOverlay(OverlayFragment f) {
		OverlayFragment.dismiss(f);
	}

	private void enableClose(TextView closeView) {
		TimerUtils.cancelTimer(countDownTimer);
		closeView.setText("");
		closeView.setOnClickListener(closeClickListener);
	}

	private void startCountdown(TextView closeView) {
		// The 100 ms past three seconds makes the first tick read 3 rather than 2, then 2 and 1
		// follow; onFinish is the normal way the close view becomes clickable.
		countDownTimer = new CountDownTimer(3100L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				closeView.setText(String.valueOf(millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				closeView.setText("");
				closeView.setOnClickListener(closeClickListener);
			}
		};
		countDownTimer.start();
	}
}

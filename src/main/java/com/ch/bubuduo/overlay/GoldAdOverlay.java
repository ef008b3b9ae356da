/*
 * Shows a gold reward overlay with a popup ad. The constructor builds and shows an OverlayFragment
 * right away and hands the view binding to ViewBinder. ViewBinder reads this object's
 * package-private fields and writes back the animator, ad loader and floating ad view, and the
 * close handler later cancels that animator and hides the floating ad view.
 */
package com.ch.bubuduo.overlay;

import android.animation.Animator;

import com.android.base.util.BackListener;
import com.android.base.controller.BaseController;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.R;
import com.ch.bubuduo.anim.AnimationHelper;
import com.ch.bubuduo.ads.AdLoader;
import com.ch.bubuduo.view.FloatingAdView;

public class GoldAdOverlay {

	/**
	 * Mode picks the reward text and header image in ViewBinder; any value other than MODE_WIN or
	 * MODE_MULTIPLE gets the plain text.
	 */
	public static int MODE_PLAIN = 0;
	public static int MODE_WIN = 1;
	public static int MODE_MULTIPLE = 2;

	String adPosition = "";

	BaseController controller;
	int amount;
	private BackListener closeListener;

	AdLoader adLoader;
	FloatingAdView adView;
	Animator animator;
	OverlayFragment overlay;
	int mode;

	public GoldAdOverlay(BaseController controller, int amount, int mode) {
		this.controller = controller;
		this.amount = amount;
		this.mode = mode;

		buildView();
	}

	public static GoldAdOverlay create(BaseController controller, int amount) {
		return new GoldAdOverlay(controller, amount, MODE_PLAIN);
	}

	public static GoldAdOverlay create(BaseController controller, int amount, int mode) {
		return new GoldAdOverlay(controller, amount, mode);
	}

	public GoldAdOverlay setAdPosition(String adPosition) {
		this.adPosition = adPosition;
		return this;
	}

	private void buildView() {
		overlay = OverlayFragment.newInstance(R.layout.overlay_gold_ad)
				.setBackListener(new ViewBinder(this))
				.setDismissOnBack(false)
				.setCloseListener(new BackListener() {
					@Override
					public void back() {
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

/*
 * Static helpers that build a property animation on a view, start it at once and return it, or
 * return null for a null view. Pulse, floating, rotation and wander repeat forever, and scale bump
 * plays once. Within these helpers only cancelAll stops an animation, so callers must keep the
 * returned Animator and pass it there.
 */
package com.ch.bubuduo.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.android.base.helper.ViewInflater;

public class AnimationHelper {
    /**
     * Skips a null array and null entries, so callers can pass fields that hold null because a
     * start method got a null view.
     */
    public static void cancelAll(Animator ... animators) {
        if (animators != null) {
            for (Animator animator : animators) {
                if (animator != null) {
                    animator.cancel();
                }
            }
        }
    }

    public static Animator startPulse(final View view) {
        if (view == null) {
            return null;
        }
        // Each child repeats forever because an AnimatorSet has no repeat count of its own. The
        // set's duration and interpolator apply to both children. BounceInterpolator returns 0 at
        // both ends of a cycle, so the view shrinks to 93% in about the first 417 ms and eases
        // back to full size by 1250 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.93f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.93f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.setDuration(1250);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.start();
        return animatorSet;
    }

    public static Animator startFloating(final View view) {
        if (view == null) {
            return null;
        }
        // The values are raw pixels, not dp. With BounceInterpolator the view moves from 12 px
        // above to 12 px below over the first third of the 2200 ms cycle, then eases back over the
        // remaining two-thirds.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", -12f, 12f);
        translationY.setInterpolator(new BounceInterpolator());
        translationY.setRepeatCount(ObjectAnimator.INFINITE);
        translationY.setDuration(2200);
        translationY.start();
        return translationY;
    }

    public static Animator startRotation(final View view) {
        if (view == null) {
            return null;
        }
        // With one value the animator takes the view's current rotation as the start. A view at 0
        // turns once every 5000 ms, and the linear interpolator keeps the speed even across the
        // restart at 360.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 360f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setDuration(5000);
        rotation.start();
        return rotation;
    }

    public static Animator startWander(View view) {
        if (view == null) {
            return null;
        }
        // The six keyframes are spread evenly over 1700 ms, 340 ms apart. They trace (0,0),
        // (150,-30), (85,100), (180,80), (130,170), (210,150) dp, converted to pixels. The set's
        // accelerate-decelerate curve spans the whole path, not each leg. Each repeat starts again
        // from the origin.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX",
                0, ViewInflater.dp2px(150), ViewInflater.dp2px(85), ViewInflater.dp2px(180), ViewInflater.dp2px(130), ViewInflater.dp2px(210));
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY",
                0, -ViewInflater.dp2px(30), ViewInflater.dp2px(100), ViewInflater.dp2px(80), ViewInflater.dp2px(170), ViewInflater.dp2px(150));
        translationX.setRepeatCount(ObjectAnimator.INFINITE);
        translationY.setRepeatCount(ObjectAnimator.INFINITE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(1700);
        animatorSet.playTogether(translationX, translationY);
        animatorSet.start();
        return animatorSet;
    }

    public static Animator playScaleBump(View view){
        if (view == null) {
            return null;
        }
        // Plays once. It peaks at 1.5x around 350 ms and ends at normal size.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(700);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.start();
        return animatorSet;
    }
}

/*
 * Shows an overlay as a fragment added over the activity's android.R.id.content instead of in a
 * dialog window. onCreateView inflates a shared frame, wires the background click and back key to
 * dismiss, and inflates the caller's layoutId inside it. The nested Builder then fills the alert
 * layout's title, message and up to two buttons in onActivityCreated. Flags and listeners are read
 * when the view is created, so they need to be set before that. onDestroyView fires the close
 * listener and disposes the subscriptions collected in disposables.
 */
package com.android.base.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.R;
import com.android.base.helper.ViewInflater;
import com.android.base.util.BackListener;

import io.reactivex.disposables.CompositeDisposable;

public class OverlayFragment extends Fragment {
    /**
     * Builder is itself the fragment, so the result of a setter chain can be shown directly.
     */
    public static Builder builder() {
        Builder alertFragment = new Builder();
        alertFragment.layoutId = R.layout.base_overlay_alert;
        return alertFragment;
    }

    /**
     * Does nothing for null or for an overlay that is not currently added.
     */
    public static void dismiss(OverlayFragment dialog) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }
    }



    public static Builder messageBuilder(String message) {
        return builder().setMessage(message);
    }

    /**
     * 创建自定义View
     */
    public static OverlayFragment newInstance(int layoutId) {
        // A plain OverlayFragment sets up only the frame and the given layout, with none of the
        // alert bindings.
        OverlayFragment alertFragment = new OverlayFragment();
        alertFragment.layoutId = layoutId;
        return alertFragment;
    }

    /**
     * 是否透明背景
     */
    protected boolean transparentBackground = false;
    /**
     * 是否背景可点击
     */
    protected boolean cancelable = true;
    /**
     * Saved in onSaveInstanceState and restored in onCreateView.
     */
    public int layoutId;
    /**
     * -1 marks no custom color, so the value equal to opaque white (0xFFFFFFFF) leaves the
     * background unchanged.
     */
    private int backgroundColor = -1;
    /**
     * 是否动画
     */
    private boolean animated = false;

    /**
     * The view the enter and exit animations grow from and shrink toward; they run only when
     * animated is true and this is non-null.
     */
    private View animatedView;

    /**
     * 点击背景或返回键后是否关闭
     */
    protected boolean dismissOnBack = true;

    /**
     * 设置返回回退/关闭
     */
    public OverlayFragment setDismissOnBack(boolean b) {
        dismissOnBack = b;
        return this;
    }

    protected View contentView;

    /**
     * When set, a background click goes to this listener instead of closing the overlay.
     */
    protected OverlayFragment.OnOverlayClickListener clickListener;
    /**
     * 过滤back键
     */
    protected boolean skipKeyListener;

    /**
     * 关闭回调
     */
    protected BackListener closeListener;

    /**
     * The hash code serves as the tag, so each instance is added under its own tag.
     */
    public OverlayFragment show(FragmentActivity activity) {
        return showIn(activity.getSupportFragmentManager(), "" + hashCode());
    }
    /**
     * Fades and grows the target from the centre of animatedImageView to its own place over 300
     * ms; tx and ty are the offset from the screen centre to that view's centre.
     */
    private AnimatorSet enterAnimator(View animatedImageView, Object target) {

        int[] pos = new int[2];
        animatedImageView.getLocationInWindow(pos);
        int w = animatedImageView.getWidth();
        int h = animatedImageView.getHeight();
        int ww = getActivity().getResources().getDisplayMetrics().widthPixels;
        int hh = getActivity().getResources().getDisplayMetrics().heightPixels;
        // A view at x 0 and 100 px wide on a 1080 px screen gives tx = 0 + 50 - 540 = -490, so the
        // target starts 490 px left and slides to 0.
        int tx = pos[0] + w / 2 - ww / 2;
        int ty = pos[1] + h / 2 - hh / 2;
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f),
                PropertyValuesHolder.ofFloat("translationX", tx, 0f),
                PropertyValuesHolder.ofFloat("translationY", ty, 0f)
        );
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.play(objectAnimator);
        return animatorSet;
    }

    /**
     * Reverse of enterAnimator: fades and shrinks the target toward the centre of
     * animatedImageView, with the position read at exit time.
     */
    private AnimatorSet exitAnimator(View animatedImageView, Object target) {

        int[] pos = new int[2];
        animatedImageView.getLocationInWindow(pos);
        int w = animatedImageView.getWidth();
        int h = animatedImageView.getHeight();
        int ww = getActivity().getResources().getDisplayMetrics().widthPixels;
        int hh = getActivity().getResources().getDisplayMetrics().heightPixels;
        int tx = pos[0] + w / 2 - ww / 2;
        int ty = pos[1] + h / 2 - hh / 2;
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                PropertyValuesHolder.ofFloat("translationX", 0f, tx),
                PropertyValuesHolder.ofFloat("translationY", 0f, ty)
        );
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.play(objectAnimator);
        return animatorSet;
    }

    public OverlayFragment show(FragmentManager fm) {
        return showIn(fm, "" + hashCode());
    }

    /**
     * An overlay that is already added is only shown again; otherwise a remove of this fragment
     * and then an add under tag are committed in that order. commitAllowingStateLoss lets this run
     * after state is saved, but the change can be lost on restore; exceptions are printed and not
     * thrown.
     */
    public OverlayFragment showIn(FragmentManager fm, String tag) {
        try {
            if (isAdded()) {
                fm.beginTransaction().show(this).commitAllowingStateLoss();
            } else {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
                fm.beginTransaction().add(android.R.id.content, this, tag).commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    /**
     * Called from onCreateView right after the content layout is inflated, with the fragment and
     * that view, so callers can bind it.
     */
    protected OnOverlayBackListener backListener;

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Without animated set and a view to animate from, the default transition is used.
        if (animated&&animatedView != null) {
            return enter ? enterAnimator( animatedView, this):exitAnimator( animatedView, this) ;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * With no FragmentManager (not attached) the call does nothing; exceptions are printed and not
     * thrown.
     */
    public OverlayFragment dismiss() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    public OverlayFragment setBackListener(OverlayFragment.OnOverlayBackListener listener) {
        backListener = listener;
        return this;
    }

    public OverlayFragment setCloseListener(BackListener listener) {
        closeListener = listener;
        return this;
    }
    ViewGroup rootView;
    RelativeLayout bg;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView =
                (ViewGroup) inflater.inflate(R.layout.base_overlay, container, false);
        if (!skipKeyListener) {
            setupKeyListener(rootView);
        }

        bg = rootView.findViewById(R.id.overlay_bg);
        // A new CompositeDisposable is made on each view creation because onDestroyView disposes
        // the last one and clears the field.
        disposables = new CompositeDisposable();
        //允许点击边界关闭
        if (cancelable) {
            bg.setClickable(true);
            // A background tap goes to clickListener if one is set; otherwise it closes the
            // overlay only when dismissOnBack is true.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(OverlayFragment.this, contentView);
                    } else {
                        if (dismissOnBack) {
                            dismiss();
                        }
                    }
                }
            });
        } else {
            bg.setClickable(false);
        }
        // If both are set, backgroundColor wins because it is applied second.
        if (transparentBackground) {
            rootView.setBackgroundColor(getResources().getColor(R.color.base_transparent));
        }
        if (backgroundColor != -1) {
            rootView.setBackgroundColor(backgroundColor);
        }
        // The restore happens before inflation, so a recreated overlay inflates the same layout.
        if (savedInstanceState != null) {
            // The system recreates the fragment through the empty constructor.
            layoutId = savedInstanceState.getInt("layoutId");
        }
        // A bad layoutId is printed and swallowed, leaving contentView null and only the empty
        // frame shown.
        try {
            contentView = inflater.inflate(layoutId, rootView, false);
            rootView.addView(contentView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (backListener != null) {
            backListener.back(this, contentView);
        }
        return rootView;
    }
  public CompositeDisposable disposables;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view destruction, including a configuration change, not only on dismiss.
        if (closeListener != null) {
            closeListener.back();
        }
        if (disposables!=null){
            disposables.dispose();
            disposables=null;
        }
    }
    protected BackListener resumeListener;
    @Override
    public void onResume() {
        super.onResume();
        if (resumeListener != null) {
            resumeListener.back();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // layoutId is the only field of this class saved here; all others return to their defaults
        // on recreation.
        outState.putInt("layoutId", layoutId);
    }

    /**
     * Key events reach the view only while it has focus, so it is made focusable in touch mode and
     * asked for focus first. Back is consumed even when dismissOnBack is false, so the activity
     * never receives it.
     */
    protected void setupKeyListener(View content) {
        if (content == null) return;
        content.setFocusableInTouchMode(true);
        content.requestFocus();

        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (dismissOnBack) dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Literal text wins over a resource; for example a null string with res 0 yields null, and the
     * matching view stays unset.
     */
    protected String resolveString(String string, int res) {
        return string == null && res > 0 ? getString(res) : string;
    }

    public interface OnOverlayClickListener {
        public void onClick(OverlayFragment alertFragment, View contentView);
    }

    public interface OnOverlayBackListener {
        public void back(OverlayFragment alertFragment, View contentView);
    }

    /**
     * An alert built by chaining setters on the fragment itself; texts and buttons are bound in
     * onActivityCreated, after OverlayFragment has inflated the alert layout.
     */
    public static class Builder extends OverlayFragment {
        private BackListener negativeListener;
        private BackListener positiveListener;

        private String message;
        private int messageRes;
        private String title;
        private int titleRes;
        private int titleDrawableTop, titleDrawableBottom, titleDrawableLeft;
        private int messageDrawableTop, messageDrawableBottom, messageDrawableLeft;
        private String positiveButton;
        private int positiveButtonRes;
        private boolean keepOnClick;
        private String negativeButton;
        private int negativeButtonRes;

        @Override
        public OverlayFragment setDismissOnBack(boolean b) {
            return setDismissOnBackTyped(b);
        }

        /**
         * The cast holds because the superclass method returns this, so chaining can continue with
         * Builder setters.
         */
        public Builder setDismissOnBackTyped(boolean b) {
            return (Builder) super.setDismissOnBack(b);
        }

        /**
         * Whether a click on the background closes the overlay.
         */
        public Builder setCancelable(boolean b) {
            cancelable = b;
            return this;
        }

        public Builder setMessage(String s) {
            this.message = s;
            return this;
        }

        public Builder setTitle(String s) {
            this.title = s;
            return this;
        }

        public Builder setPositiveButton(String string) {
            positiveButton = string;
            return this;
        }

        /**
         * The literal text is cleared because resolveString prefers it over the resource.
         */
        public Builder setPositiveButton(int res) {
            positiveButton = null;
            positiveButtonRes = res;
            return this;
        }

        /**
         * The positive slot gets the cancel label; the slot decides only the button order and
         * which listener runs.
         */
        public Builder setPositiveCancelButton() {
            return setPositiveButton(R.string.cancel);
        }

        public Builder setNegativeButton(String string) {
            negativeButton = string;
            return this;
        }

        public Builder setNegativeButton(int res) {
            negativeButton = null;
            negativeButtonRes = res;
            return this;
        }

        public Builder setNegativeOkButton() {
            return setNegativeButton(R.string.ok);
        }

        public Builder setPositiveListener(BackListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(BackListener listener) {
            // If no negative label is set yet, ok becomes the label so the button appears.
            if (negativeButton == null && negativeButtonRes <= 0) {
                setNegativeOkButton();
            }
            negativeListener = listener;
            return this;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Runs after onCreateView, so contentView already holds the alert layout.
            super.onActivityCreated(savedInstanceState);

            // bindText returns null when there is no text, so drawables are set only on shown
            // views; the right drawable is always 0.
            TextView msg = bindText(contentView, R.id.base_alert_title, resolveString(title, titleRes));
            if (msg != null)
                msg.setCompoundDrawablesWithIntrinsicBounds(titleDrawableLeft, titleDrawableTop, 0, titleDrawableBottom);

            msg = bindText(contentView, R.id.base_alert_message, resolveString(message, messageRes));
            if (msg != null)
                msg.setCompoundDrawablesWithIntrinsicBounds(messageDrawableLeft, messageDrawableTop,
                        0, messageDrawableBottom);


            ViewGroup actionParent = contentView.findViewById(R.id.base_alert_actions_parent);

            // Buttons go into actionParent in order, positive then negative, and the parent
            // becomes visible once any button exists.
            positiveButton = resolveString(positiveButton, positiveButtonRes);
            if (positiveButton != null) {
                actionParent.setVisibility(View.VISIBLE);
                TextView button = ViewInflater.inflate(
                        R.layout.base_overlay_alert__action,
                        actionParent);
                button.setText(positiveButton);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.back();
                        }
                        // The listener runs before dismiss, while the overlay is still attached.
                        if (!keepOnClick) {
                            dismiss();
                        }
                    }
                });
            }
            negativeButton = resolveString(negativeButton, negativeButtonRes);
            if (negativeButton != null) {
                actionParent.setVisibility(View.VISIBLE);
                TextView button = ViewInflater.inflate(
                        R.layout.base_overlay_alert__action,
                        actionParent);
                button.setText(negativeButton);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.back();
                        }
                        if (!keepOnClick) {
                            dismiss();
                        }
                    }
                });
            }
        }

        /**
         * When value is null the view is left untouched, keeping the layout's own visibility;
         * otherwise it is made visible and given the text.
         */
        private TextView bindText(View contentView, int id, String value) {

            if (value == null) {
                return null;
            }

            TextView msg = contentView.findViewById(id);
            msg.setVisibility(View.VISIBLE);
            msg.setText(value);
            return msg;
        }
    }


}

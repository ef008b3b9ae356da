package com.android.base.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.base.R;
import com.android.base.helper.ActionBarHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A page: opened on the host activity's {@link Navigator} (or shown as a child page of another
 * page), it can hand a result back to whoever opened it.
 */
public class BaseController extends Fragment {

    /**
     * Subscriptions of this page, disposed when the page is destroyed.
     */
    protected CompositeDisposable callback = new CompositeDisposable();

    /**
     * The page's title bar, for pages that set one up with {@link ActionBarHelper}.
     */
    protected ActionBarHelper.ActionBar actionBar;

    private SwipeBackLayout swipeBackLayout;
    private View contentView;
    private LoadingView loadingView;
    private BaseController childPage;
    private ResultListener resultListener;
    /**
     * Tells setResult(null) apart from no result: a page that called setResult succeeds even with
     * a null value.
     */
    private boolean resultSet;
    private Object resultValue;
    private boolean shown;
    /**
     * Kept so a keepAlive call made before the view exists still applies in onCreateView.
     */
    private boolean keepScreenOn;

    /**
     * The page layout; 0 gives an empty FrameLayout.
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * Runs once the page view exists.
     */
    public void initViews() {
    }

    /**
     * Back was pressed while this page is on top; true when it was consumed. By default the shown
     * child page answers, or else {@link #isGestureEnabled()}.
     */
    public boolean onBackPressed() {
        BaseController child = getShownChild();
        return child != null ? child.onBackPressed() : isGestureEnabled();
    }

    /**
     * Asked when the user leaves this page by back or by swiping it away: true when the page took
     * care of it itself, so it is not closed. By default the shown child page answers, or false.
     */
    public boolean isGestureEnabled() {
        BaseController child = getShownChild();
        return child != null && child.isGestureEnabled();
    }

    /**
     * The page stops being shown because the user went elsewhere in the app: a page opened over
     * it, another child page was chosen, or it was closed. Followed by {@link #onHide()}.
     */
    public void onLeave() {
    }

    /**
     * The page became visible: first shown, uncovered, chosen as child page, or its activity resumed.
     */
    public void onShow() {
    }

    /**
     * The page stopped being visible.
     */
    public void onHide() {
    }

    /**
     * Gives the page's layout a background when it has none, so the pages below never show through.
     */
    protected void applyBackground(View root) {
        if (root != null && root.getBackground() == null) {
            root.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * The page's presenter; a page has none unless it overrides this.
     */
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is swipeBackLayout, then pageView, then contentView with loadingView added
        // after it, so the spinner draws over the content.
        swipeBackLayout = new SwipeBackLayout(inflater.getContext());
        swipeBackLayout.setKeepScreenOn(keepScreenOn);
        FrameLayout pageView = new FrameLayout(inflater.getContext());
        int layoutId = getLayoutId();
        // Inflated against pageView only for its layout params; addView below attaches it.
        contentView = layoutId != 0 ? inflater.inflate(layoutId, pageView, false) : new FrameLayout(inflater.getContext());
        applyBackground(contentView);
        pageView.addView(contentView);
        loadingView = new LoadingView(inflater.getContext());
        pageView.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        swipeBackLayout.setPageView(pageView);
        swipeBackLayout.setSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public boolean canSwipe() {
                // Only a page with another page below it on the navigator can be swiped. The first
                // page and child pages, which are not on the stack, cannot.
                return getHostActivity() != null && getHostActivity().getNavigator().hasPageBelow(BaseController.this);
            }

            @Override
            public void onSwipeStarted() {
                getHostActivity().getNavigator().peekBelow(BaseController.this, true);
            }

            @Override
            public void onSwipeCancelled() {
                getHostActivity().getNavigator().peekBelow(BaseController.this, false);
            }

            @Override
            public void onSwipeFinished() {
                // A page that handles leaving itself slides back into place, and the page below is
                // hidden again instead of this page closing.
                if (isGestureEnabled()) {
                    swipeBackLayout.reset();
                    getHostActivity().getNavigator().peekBelow(BaseController.this, false);
                } else {
                    close();
                }
            }
        });
        return swipeBackLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume, pause and hidden changes can each change visibility; updateShown turns them into
        // onShow and onHide.
        updateShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateShown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose, any disposable added later is disposed at once.
        callback.dispose();
    }

    private void updateShown() {
        Fragment parent = getParentFragment();
        // Shown needs a resumed, unhidden page with a view, and a shown parent page when the
        // parent is a page.
        boolean visible = isResumed() && !isHidden() && getView() != null
                && (!(parent instanceof BaseController) || ((BaseController) parent).shown);
        // Callbacks fire only when the state changes, so repeated calls fire nothing.
        if (visible != shown) {
            shown = visible;
            if (visible) {
                onShow();
            } else {
                // A paused host activity hides the page without onLeave. A host that is not a
                // BaseActivity always counts as left.
                if (!(getActivity() instanceof BaseActivity) || ((BaseActivity) getActivity()).isActive()) {
                    onLeave();
                }
                onHide();
            }
        }
        // Children are updated after shown is set because their visibility depends on it. isAdded
        // is checked first because getChildFragmentManager needs an attached page.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseController) {
                    ((BaseController) child).updateShown();
                }
            }
        }
    }

    private BaseController getShownChild() {
        // A child counts only while it is added and not hidden.
        return childPage != null && childPage.isAdded() && !childPage.isHidden() ? childPage : null;
    }

    public <T extends View> T findView(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    /**
     * The view inflated from {@link #getLayoutId()}.
     */
    public View getContentView() {
        return contentView;
    }

    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Opens page over this one on the host's navigator.
     */
    public BaseController open(BaseController page) {
        getHostActivity().getNavigator().open(page, getHostActivity().getContainerId());
        // Returns this page, not the opened one, so calls on the opener can be chained.
        return this;
    }

    /**
     * Opens page in the place of this page, which is closed.
     */
    public void replace(BaseController page) {
        getHostActivity().getNavigator().replace(this, page);
    }

    public void close() {
        getHostActivity().getNavigator().close(this);
    }

    /**
     * The value handed to the result listener when this page closes.
     */
    public BaseController setResult(Object value) {
        resultSet = true;
        resultValue = value;
        return this;
    }

    public BaseController setResultListener(ResultListener listener) {
        resultListener = listener;
        return this;
    }

    void deliverResult() {
        ResultListener listener = resultListener;
        // Cleared before the call, so a result reaches a given listener at most once, even if
        // deliverResult runs again.
        resultListener = null;
        if (listener != null) {
            listener.onResult(new Result(resultSet, resultValue));
        }
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    /**
     * Shows or hides the page's title bar (base_actionbar), if its layout has one.
     */
    public void setTitleBarVisible(boolean visible) {
        View bar = findView(R.id.base_actionbar);
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setGestureEnabled(boolean enabled) {
        // Only after onCreateView; before that swipeBackLayout is null.
        swipeBackLayout.setEnableGesture(enabled);
    }

    /**
     * Shows child in the container containerId of this page and hides the other child pages there.
     * A child is added once and kept; immediate runs the change at once instead of after the
     * current message.
     */
    public void setChildFragment(BaseController child, int containerId, boolean immediate) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            // Only visible children of the same container are hidden; children of other containers
            // keep their state.
            if (fragment != child && fragment.getId() == containerId && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        // A child already in this page's manager is shown again rather than added twice, so it
        // keeps its state.
        if (child.getFragmentManager() == manager) {
            transaction.show(child);
        } else {
            transaction.add(containerId, child);
        }
        // With a deferred commit the new child is not added yet, so getShownChild returns null
        // until the transaction runs.
        childPage = child;
        if (immediate) {
            // Allowing state loss lets this run after the state is saved without throwing, though
            // the change may then be missing after a restore.
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Gives a page made by a static factory its (empty) arguments bundle.
     */
    public void initArguments() {
        // An existing arguments bundle is left as it is.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    /**
     * Keeps the screen awake while this page is shown.
     */
    public void keepAlive() {
        // Remembered so a view made later picks it up.
        keepScreenOn = true;
        if (swipeBackLayout != null) {
            swipeBackLayout.setKeepScreenOn(true);
        }
    }

    public void addDisposable(Disposable disposable) {
        callback.add(disposable);
    }

    public interface ResultListener {
        void onResult(Result result);
    }

    /**
     * What a closed page hands back: success when it set a value with setResult.
     */
    public static class Result {
        private final boolean success;
        private final Object value;

        /**
         * Made only by deliverResult.
         */
        Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }

        public boolean isSuccess() {
            return success;
        }

        public Object getValue() {
            return value;
        }
    }
}

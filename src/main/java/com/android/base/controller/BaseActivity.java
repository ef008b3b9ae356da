package com.android.base.controller;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.base.R;
import com.android.base.app.BaseApp;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The host activity: it shows layoutId() (or a plain container), runs onInit(), and keeps the pages
 * opened in it on a {@link Navigator}.
 */
public class BaseActivity extends FragmentActivity {

    protected Navigator navigator;

    protected CompositeDisposable subscriptions = new CompositeDisposable();

    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, which recreates saved fragments, so those pages find what
        // onInit sets up after a release.
        BaseApp.initAgain();
        super.onCreate(savedInstanceState);
        // Made before the content view and onInit, so onInit can already call loadRootFragment.
        navigator = new Navigator(this);
        int layout = layoutId();
        if (layout != 0) {
            setContentView(layout);
        } else {
            FrameLayout container = new FrameLayout(this);
            // The container takes rootViewId so getContainerId names a view that exists. A layout
            // from layoutId must contain a view with that id itself.
            container.setId(rootViewId());
            setContentView(container);
        }
        onInit();
    }

    /**
     * The content layout; 0 gives a plain FrameLayout whose id is rootViewId().
     */
    public int layoutId() {
        return 0;
    }

    /**
     * The id of the view that holds the pages.
     */
    public int rootViewId() {
        return R.id.base_container;
    }

    public int getContainerId() {
        return rootViewId();
    }

    /**
     * Runs once the content view is set.
     */
    public void onInit() {
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public Navigator getNavigator() {
        return navigator;
    }

    /**
     * Shows the first page in the container.
     */
    public void loadRootFragment(BaseController page) {
        navigator.open(page, getContainerId());
    }

    /**
     * The top page handles back first; if it does not consume it, it is closed. With no page open
     * the activity's own back runs.
     */
    @Override
    public void onBackPressed() {
        BaseController top = navigator.getTopFragment();
        if (top == null) {
            super.onBackPressed();
            return;
        }
        if (!top.onBackPressed()) {
            // With the default onBackPressed a page is closed here unless isGestureEnabled is
            // true.
            navigator.close(top);
        }
    }

    @Override
    protected void onResume() {
        active = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, which pauses the pages, so they hide without onLeave.
        active = false;
        super.onPause();
    }

    /**
     * False while the activity is paused: pages hidden then are not being left by navigation.
     */
    boolean isActive() {
        return active;
    }

    @Override
    protected void onDestroy() {
        // clear disposes the subscriptions but leaves the container usable.
        subscriptions.clear();
        super.onDestroy();
    }
}

package com.android.base.controller;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of pages of one {@link BaseActivity}. Only the top page is shown; the ones below it are
 * hidden (not destroyed) and shown again when the pages above them close.
 */
public class Navigator {

    private final BaseActivity activity;
    /**
     * Mirrors the order in which pages were added; the last one is on top. Only pages opened
     * through this navigator are in it.
     */
    private final List<BaseController> pages = new ArrayList<>();

    public Navigator(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Puts page on top of the stack, in the container containerId.
     */
    public void open(BaseController page, int containerId) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        BaseController top = getTopFragment();
        if (top != null) {
            // The old top is hidden, not removed, so its state survives until it is shown again.
            transaction.hide(top);
        }
        transaction.add(containerId, page);
        // Updated at once although the commit is deferred, so getTopFragment already returns the
        // new page.
        pages.add(page);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Puts page in the place of current, which is closed.
     */
    public void replace(BaseController current, BaseController page) {
        int index = pages.indexOf(current);
        // A page not on the stack, such as a child page, is replaced by opening the new page on
        // top and then closing it through its own manager.
        if (index < 0) {
            open(page, activity.getContainerId());
            close(current);
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(current);
        // For a page added to a container, getId is that container's id, so the new page takes the
        // old one's place.
        transaction.add(current.getId(), page);
        if (index < pages.size() - 1) {
            // A page replaced below the top is added hidden, so only the top stays visible.
            transaction.hide(page);
        }
        pages.set(index, page);
        transaction.commitAllowingStateLoss();
        current.deliverResult();
    }

    /**
     * Removes page; when it was the top page, the one below it is shown. Its result goes to its
     * result listener.
     */
    public void close(BaseController page) {
        int index = pages.indexOf(page);
        // A page off the stack is removed through its own manager. When that is null, nothing
        // happens and no result is delivered.
        FragmentManager manager = index >= 0 ? activity.getSupportFragmentManager() : page.getFragmentManager();
        if (manager == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction().remove(page);
        if (index >= 0) {
            pages.remove(index);
            BaseController top = getTopFragment();
            // The page below is shown only when the closed page was the top, that is when its
            // index now equals the size.
            if (index == pages.size() && top != null) {
                transaction.show(top);
            }
        }
        transaction.commitAllowingStateLoss();
        page.deliverResult();
    }

    /**
     * Removes every page, without results.
     */
    public void clear() {
        // Result listeners are not called for these pages.
        if (pages.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (BaseController page : pages) {
            transaction.remove(page);
        }
        pages.clear();
        transaction.commitAllowingStateLoss();
    }

    /**
     * The page on top, or null when none is open.
     */
    public BaseController getTopFragment() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    boolean hasPageBelow(BaseController page) {
        return pages.indexOf(page) > 0;
    }

    /**
     * Lets the page below page show through while page is dragged away, or hides it again.
     */
    void peekBelow(BaseController page, boolean visible) {
        int index = pages.indexOf(page);
        // Index 0 has no page below it; -1 means the page is not on the stack.
        if (index <= 0) {
            return;
        }
        BaseController below = pages.get(index - 1);
        View view = below.getView();
        // Only the view changes; the page stays hidden as a fragment. Cancelling sets the view
        // GONE again, as hide does, and closing shows the page properly.
        if (view != null && below.isHidden()) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

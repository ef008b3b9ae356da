/*
 * Wraps a page view and lets the user drag it right from the left edge with ViewDragHelper, while
 * the listener decides whether a swipe may start and learns whether it was started, cancelled or
 * finished. A release past a third of the width or a fast fling settles the page fully off to the
 * right; otherwise it settles back to zero. The drag offset is kept so layout passes leave the
 * page where it was dragged, and reset() brings it back after a swipe the page refused.
 */
package com.android.base.controller;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The root of a page: dragging the page from the left edge to the right closes it.
 */
public class SwipeBackLayout extends FrameLayout {

    interface SwipeListener {
        boolean canSwipe();

        void onSwipeStarted();

        void onSwipeCancelled();

        void onSwipeFinished();
    }

    private final ViewDragHelper dragHelper;
    private final float flingVelocity;
    private boolean enableGesture = true;
    private View pageView;
    private SwipeListener listener;
    private boolean dragging;
    private int offset;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        // Ten times the system's minimum fling speed, in pixels per second, so only a clearly fast
        // flick closes the page before it crosses a third of the width.
        flingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 10;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    void setPageView(View view) {
        pageView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the page back in place after a swipe the page did not let close it.
     */
    void reset() {
        if (pageView != null && offset != 0) {
            // offsetLeftAndRight shifts relative to the current position, so moving by minus the
            // recorded offset returns the view to its laid-out place.
            ViewCompat.offsetLeftAndRight(pageView, -offset);
            offset = 0;
        }
    }

    private boolean swipeAllowed() {
        return enableGesture && listener != null && listener.canSwipe();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeAllowed()) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeAllowed()) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout puts the child back at its left bound, so the drag offset is applied
        // again to keep the page where the user left it.
        if (pageView != null && offset != 0) {
            ViewCompat.offsetLeftAndRight(pageView, offset);
        }
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started in onViewReleased one frame at a time until the
        // helper reports it done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the page view can be captured, and only when the pointer went down on the left
            // edge.
            return child == pageView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the page between 0 and its own width, so it never moves left of its place or
            // past the right edge.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // The flag makes onSwipeStarted fire once per gesture, even if the view is captured
            // again while it settles.
            if (!dragging) {
                dragging = true;
                listener.onSwipeStarted();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            offset = left;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // With width 900 the threshold is 300 px, so a release at left 301, or a faster fling
            // at any position, settles at 900 and the rest settle at 0.
            boolean finish = releasedChild.getLeft() > width / 3 || xvel > flingVelocity;
            dragHelper.settleCapturedViewAt(finish ? width : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && dragging) {
                dragging = false;
                // Counts as finished only when settled fully off screen; a page with zero width
                // always reports cancelled.
                if (pageView.getWidth() > 0 && offset >= pageView.getWidth()) {
                    listener.onSwipeFinished();
                } else {
                    listener.onSwipeCancelled();
                }
            }
        }
    }
}

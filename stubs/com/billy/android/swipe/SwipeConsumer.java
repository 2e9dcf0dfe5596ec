// Stand-in for SmartSwipe's swipe consumer (not served by the registry): follows a swipe that
// starts within the edge size of an enabled side; a swipe released past a third of the width, or
// flung that way, opens (its listeners hear onSwipeOpened).
package com.billy.android.swipe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.billy.android.swipe.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeConsumer {

    /** A swipe from the left edge towards the right. */
    public static final int DIRECTION_LEFT = 1;

    private static final float OPEN_FRACTION = 1f / 3f;
    private static final int OPEN_FLING_DP_PER_S = 1000;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private SmartSwipeWrapper wrapper;
    private int enabledDirections;
    private int edgeSize;

    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    void attach(SmartSwipeWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /** Width of the edge band in which a swipe may start; 0 for the whole view. */
    public SwipeConsumer setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
        return this;
    }

    public SwipeConsumer enableDirection(int direction, boolean enable) {
        if (enable) {
            enabledDirections |= direction;
        } else {
            enabledDirections &= ~direction;
        }
        return this;
    }

    public SwipeConsumer addListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (tracking && !dragging) {
                    int slop = ViewConfiguration.get(wrapper.getContext()).getScaledTouchSlop();
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > slop && dx > dy) {
                        dragging = true;
                    } else if (dy > slop) {
                        tracking = false;
                    }
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                return false;
            default:
                return dragging;
        }
    }

    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return tracking;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (tracking && !dragging && ev.getX() - downX > ViewConfiguration.get(wrapper.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                return tracking;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev);
                boolean wasTracking = tracking;
                if (dragging && shouldOpen(ev.getX() - downX)) {
                    stopTracking();
                    for (SwipeListener listener : new ArrayList<>(listeners)) {
                        // Listeners hear only onSwipeOpened in this stub. SmartSwipe's
                        // SwipeListener also reports the start, progress, release and closing of a
                        // swipe.
                        listener.onSwipeOpened(wrapper, this, DIRECTION_LEFT);
                    }
                } else {
                    stopTracking();
                }
                return wasTracking;
            case MotionEvent.ACTION_CANCEL:
                boolean tracked = tracking;
                stopTracking();
                return tracked;
            default:
                return tracking;
        }
    }

    private void startTracking(MotionEvent ev) {
        stopTracking();
        downX = ev.getX();
        downY = ev.getY();
        // Only the DIRECTION_LEFT bit is ever checked, so this stub tracks nothing but swipes that
        // start at the left edge. SmartSwipe's consumers also follow swipes from the right, top
        // and bottom edges when those directions are enabled.
        tracking = wrapper != null && (enabledDirections & DIRECTION_LEFT) != 0
                && (edgeSize <= 0 || downX <= edgeSize);
        if (tracking) {
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
    }

    private boolean shouldOpen(float dx) {
        if (dx >= wrapper.getWidth() * OPEN_FRACTION) {
            return true;
        }
        if (velocityTracker == null) {
            return false;
        }
        velocityTracker.computeCurrentVelocity(1000);
        float density = wrapper.getResources().getDisplayMetrics().density;
        return velocityTracker.getXVelocity() >= OPEN_FLING_DP_PER_S * density;
    }

    private void stopTracking() {
        tracking = false;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

/*
 * Lets a ViewDragHelper move the content view sideways when a drag starts at the left edge, and
 * closes the owning fragment once a release settles the view fully off to the right.
 * onInterceptTouchEvent and onTouchEvent feed events to the helper. The helper's callback keeps
 * mScrollPercent and mClosing current, computeScroll drives the settle animation one frame at a
 * time, and drawChild uses mScrollPercent to fade a scrim over the uncovered strip.
 * attachToFragment must run first: while mContentView is null, every touch is passed on unhandled.
 */
package com.taltenia.GongMing.UI.Component.SwipeBackFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Holds one fragment's page. A drag that starts at the left edge moves the page right; released
 * past a third of the width (or flung right) the page slides out and the fragment is closed,
 * otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Fraction of the width a slow release must be past to close; on a 1080 px layout that is 324
     * px.
     */
    private static final float CLOSE_THRESHOLD = 0.3f;
    /**
     * Only the alpha byte of this colour is used; drawChild scales it and draws black at that
     * alpha.
     */
    private static final int SCRIM_COLOR = 0x99000000;

    private final ViewDragHelper mDragHelper;
    private Fragment mFragment;
    private View mContentView;
    private boolean mEnable = true;
    private float mScrollPercent = 0;
    /**
     * Set when a release settles toward the right edge; it blocks new touches until the page
     * reaches the edge and closeFragment runs.
     */
    private boolean mClosing = false;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        setWillNotDraw(false);
    }

    public void attachToFragment(Fragment fragment, View view) {
        mFragment = fragment;
        mContentView = view;
        if (view != null) {
            // A view that already has a parent is detached first, because addView throws for a
            // child that still has one.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable || mContentView == null || mClosing) {
            return super.onInterceptTouchEvent(ev);
        }
        // Exceptions of these two kinds from the helper are swallowed, and the event is then
        // neither intercepted nor consumed.
        try {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable || mContentView == null || mClosing) {
            return super.onTouchEvent(event);
        }
        try {
            mDragHelper.processTouchEvent(event);
            // Returning true keeps the rest of the gesture coming here, so the helper sees the
            // move and up events.
            return true;
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the settle animation one step and returns true while it is still
        // running; posting another frame keeps it going until the page rests.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == mContentView && mScrollPercent > 0) {
            // 页面左侧露出的区域加一层渐淡的遮罩
            int alpha = (int) (((SCRIM_COLOR >>> 24) & 0xff) * (1 - mScrollPercent));
            canvas.save();
            // Only the strip left of the page's current left edge is darkened, which is the area
            // the drag has uncovered.
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        return result;
    }

    private void closeFragment() {
        if (mFragment == null) {
            return;
        }
        Activity activity = mFragment.getActivity();
        FragmentManager fm = mFragment.isAdded() ? mFragment.getParentFragmentManager() : null;
        // With more than one back-stack entry the top entry is popped; otherwise the activity is
        // finished with no exit animation.
        if (fm != null && fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else if (activity != null && !activity.isFinishing()) {
            // 最后一页时关闭所在的 Activity
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // A view is captured only when the touch began on the left edge as tracked by the
            // helper, so drags that start elsewhere reach the page's own children.
            return child == mContentView && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A non-zero horizontal range lets the helper treat sideways movement as a drag of
            // this view.
            return child == mContentView ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the page between 0 and the layout width, so it can never move left of its
            // resting place.
            return Math.min(getWidth(), Math.max(0, left));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Returning the current top locks the page vertically.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            mScrollPercent = getWidth() == 0 ? 0 : Math.abs(left * 1f / getWidth());
            invalidate();
            // The close runs once, when the settle lands on the right edge; mClosing is cleared
            // first so later position updates cannot close again.
            if (mClosing && left >= getWidth()) {
                mClosing = false;
                closeFragment();
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            // A rightward fling faster than four times the helper's minimum velocity closes at any
            // distance. Otherwise, a release that is not moving left closes once past the
            // threshold. For example, on a 1080 px layout, left 400 (0.37) closes, while left 300
            // (0.28) slides back.
            boolean close = xvel > mDragHelper.getMinVelocity() * 4 || (xvel >= 0 && mScrollPercent > CLOSE_THRESHOLD);
            // With zero width there is no edge to settle to, so the page returns to 0 instead.
            mClosing = close && width > 0;
            mDragHelper.settleCapturedViewAt(mClosing ? width : 0, 0);
            invalidate();
        }
    }
}

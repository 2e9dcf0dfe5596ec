/*
 * Lays out a header and one content view along the pull axis, both shifted by the offset held in
 * mPtrIndicator, and turns finger drags into changes of that offset. dispatchTouchEvent decides
 * when a drag becomes a pull, cancels the children's gesture and moves both views through movePos
 * and moveTo. On release, onRelease either starts the refresh or animates back with smoothMoveTo.
 * Each status change is reported to the registered PtrUIHandlers, while PtrHandler can veto a pull
 * and receives the refresh start. Callers end a refresh with refreshComplete.
 */
package com.taltenia.GongMing.UI.Component.PtrRefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltenia.GongMing.Beans.SkinInterface;
import com.taltenia.GongMing.UI.Component.PtrRefresh.indicator.PtrIndicator;

import java.util.ArrayList;

/**
 * Pull-to-refresh frame: a header above (or, for a horizontal list, left of) one content view.
 * Dragging the content from its start pulls the header in; releasing past 1.2 header sizes starts
 * the refresh, which holds the header open until refreshComplete closes it again.
 *
 * The handlers here always allow the pull, so whether the content sits at its start is tracked by
 * the frame itself: attachToRecyclerView / attachToScrollView keep isEnabled() in step with the
 * scroll position, and the content is checked again when a pull starts.
 */
public class PtrFrameLayout extends ViewGroup implements SkinInterface {

    /**
     * Status values in cycle order: INIT at rest, PREPARE once the header leaves its start,
     * LOADING during a refresh, and COMPLETE while the header closes afterwards. tryToNotifyReset
     * returns PREPARE or COMPLETE to INIT.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    // 拉动阻力：手指移动 1.7 像素，头部移动 1 像素
    private static final float RESISTANCE = 1.7f;
    /**
     * Milliseconds used for closing after a release with no refresh and for settling at the
     * loading offset. The close after a finished refresh uses mDurationToCloseHeader instead.
     */
    private static final int DURATION_TO_CLOSE = 200;

    private byte mStatus = PTR_STATUS_INIT;
    /**
     * Holds the current pull offset in pixels along the pull axis (read as Y even for a horizontal
     * header), the header size set in onMeasure, and the finger-down flag. Layout and every move
     * read it.
     */
    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    /**
     * Callbacks iterate over a copy of this list, so a handler may register another handler during
     * a callback.
     */
    private final ArrayList<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private PtrHandler mPtrHandler;

    private View mHeaderView;
    private View mContent;
    private boolean mVertical = true;
    private int mDurationToCloseHeader = 1000;

    /**
     * When set, a gesture that first moves more across the pull axis than along it is left to the
     * children for its whole length.
     */
    private boolean mDisableWhenHorizontalMove = false;
    /**
     * Overrides the scroll-based enabling: while true the frame stays disabled and autoRefresh
     * does nothing.
     */
    private boolean mForceDisable = false;

    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mPulling = false;
    private boolean mPreventForCrossMove = false;
    /**
     * Ensures the children get only one cancel per gesture. It is cleared when a fresh down is
     * resent to them.
     */
    private boolean mHasSentCancelEvent = false;
    /**
     * Set by autoRefresh and cleared on reset. moveTo reads them to start a delayed auto refresh
     * once the header reaches the refresh offset.
     */
    private boolean mAutoRefreshAtOnce = false;
    private boolean mAutoRefreshing = false;
    private ValueAnimator mScroller;

    private RecyclerView mAttachedRecyclerView;
    private NestedScrollView mAttachedScrollView;
    private ViewTreeObserver.OnScrollChangedListener mScrollViewListener;
    /**
     * Re-evaluates enabling after every scroll of the attached RecyclerView.
     */
    private final RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            checkSelfEnabled(recyclerView, mVertical ? dy : dx);
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Distance a finger must travel before a move counts. It is used both to start a pull and
        // to detect a cross move.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---------------------------------------------------------------- setup

    public void setHeaderView(View header) {
        setHeaderView(header, mVertical);
    }

    /**
     * vertical false puts the header left of the content, pulled in by a drag to the right.
     */
    public void setHeaderView(View header, boolean vertical) {
        mVertical = vertical;
        if (mHeaderView != null && header != null && mHeaderView != header) {
            removeView(mHeaderView);
        }
        if (header != null && header.getParent() != this) {
            LayoutParams lp = header.getLayoutParams();
            if (lp == null) {
                lp = mVertical ? new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                        : new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // 头部放在第一个，绘制时被内容盖住
            addView(header, 0, lp);
        }
        mHeaderView = header;
        requestLayout();
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * If the given view is not a child of this frame, contentView falls back to the first child
     * other than the header for layout and moves.
     */
    public void setmContent(View content) {
        mContent = content;
        requestLayout();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !mUIHandlers.contains(handler)) {
            mUIHandlers.add(handler);
        }
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    public int getDurationToCloseHeader() {
        return mDurationToCloseHeader;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    /**
     * Clearing the flag re-enables the frame, then lets each attached scroll view disable it again
     * if that view is not at its start.
     */
    public void setForceDisable(boolean forceDisable) {
        mForceDisable = forceDisable;
        if (forceDisable) {
            setEnabled(false);
        } else {
            setEnabled(true);
            checkSelfEnabled(mAttachedRecyclerView, 0);
            checkSelfEnableForScrollView(mAttachedScrollView);
        }
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    // ---------------------------------------------------------------- enabling from the content

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Removing the listener from the previously attached list first keeps an old list from
        // toggling this frame's enabled state.
        if (mAttachedRecyclerView != null) {
            mAttachedRecyclerView.removeOnScrollListener(mRecyclerScrollListener);
        }
        mAttachedRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mRecyclerScrollListener);
            checkSelfEnabled(recyclerView, 0);
        }
    }

    public void attachToScrollView(final NestedScrollView scrollView) {
        mAttachedScrollView = scrollView;
        if (scrollView == null) {
            return;
        }
        // The listener sits on this frame's view tree and is created only once. It reads
        // mAttachedScrollView when it fires, so attaching another scroll view reuses it.
        if (mScrollViewListener == null) {
            mScrollViewListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (mAttachedScrollView != null) {
                        checkSelfEnableForScrollView(mAttachedScrollView);
                    }
                }
            };
            getViewTreeObserver().addOnScrollChangedListener(mScrollViewListener);
        }
        checkSelfEnableForScrollView(scrollView);
    }

    /**
     * Enabled only while the list is at its start; delta is the scroll step that led here.
     */
    public void checkSelfEnabled(RecyclerView recyclerView, int delta) {
        if (recyclerView == null) {
            return;
        }
        // canScroll...(-1) returning false means the list cannot move back any further, so the
        // pull may start. A horizontal header checks the horizontal direction.
        boolean atStart = mVertical ? !recyclerView.canScrollVertically(-1) : !recyclerView.canScrollHorizontally(-1);
        setEnabled(!mForceDisable && atStart);
    }

    public void checkSelfEnableForScrollView(NestedScrollView scrollView) {
        if (scrollView == null) {
            return;
        }
        // Scroll views are checked only vertically, whatever the header orientation.
        setEnabled(!mForceDisable && !scrollView.canScrollVertically(-1));
    }

    private boolean contentCanScrollBack() {
        // Prefers the attached list or scroll view, since the content child may only wrap it. With
        // none of the three, nothing here blocks the pull.
        View target = mAttachedRecyclerView != null ? mAttachedRecyclerView
                : mAttachedScrollView != null ? mAttachedScrollView : mContent;
        if (target == null) {
            return false;
        }
        return mVertical ? target.canScrollVertically(-1) : target.canScrollHorizontally(-1);
    }

    private boolean canPull() {
        // No pull may start during COMPLETE, so a closing header cannot be grabbed again. None may
        // start while the content can still scroll back either. Without a PtrHandler, the checks
        // on this line decide alone.
        if (mForceDisable || !isEnabled() || mStatus == PTR_STATUS_COMPLETE || contentCanScrollBack()) {
            return false;
        }
        return mPtrHandler == null || mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView);
    }

    // ---------------------------------------------------------------- skin

    @Override
    public void refreshSkin() {
        if (mHeaderView instanceof SkinInterface) {
            ((SkinInterface) mHeaderView).refreshSkin();
        }
        for (PtrUIHandler handler : mUIHandlers) {
            // Skips the header when it is also registered as a UI handler, so it does not refresh
            // twice.
            if (handler instanceof SkinInterface && handler != mHeaderView) {
                ((SkinInterface) handler).refreshSkin();
            }
        }
    }

    // ---------------------------------------------------------------- measure and layout

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mContent == null && getChildCount() > 0) {
            mContent = getChildAt(getChildCount() - 1);
        }
    }

    private View contentView() {
        if (mContent != null && mContent.getParent() == this) {
            return mContent;
        }
        // Fallback for when mContent is null or has another parent: the first child that is not
        // the header.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = Math.max(0, innerWidth - lp.leftMargin - lp.rightMargin);
            int h = Math.max(0, innerHeight - lp.topMargin - lp.bottomMargin);
            if (child == mHeaderView) {
                // The header gets the exact cross size but is unbounded along the pull axis, so it
                // keeps its natural height (or width) there. The content fills the padded area
                // exactly.
                int ws = mVertical ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int hs = mVertical ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                        : MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                child.measure(ws, hs);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
        // Header size along the pull axis including margins; for example, 100 px plus 10 px top
        // and bottom margins gives 120. At rest the header sits that far before the content.
        if (mHeaderView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            mPtrIndicator.setHeaderHeight(mVertical
                    ? mHeaderView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                    : mHeaderView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout reapplies the current offset, so a relayout during a pull does not snap the views
        // back to rest.
        int offset = mPtrIndicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mHeaderView != null && mHeaderView.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            int hl = left + lp.leftMargin;
            int ht = top + lp.topMargin;
            if (mVertical) {
                // The header ends where the content begins. With a 120 px header and offset 0 it
                // sits at top - 120, out of sight; at offset 120 it sits at top and the content at
                // top + 120.
                ht += offset - mPtrIndicator.getHeaderHeight();
            } else {
                hl += offset - mPtrIndicator.getHeaderHeight();
            }
            mHeaderView.layout(hl, ht, hl + mHeaderView.getMeasuredWidth(), ht + mHeaderView.getMeasuredHeight());
        }
        View content = contentView();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin + (mVertical ? 0 : offset);
            int ct = top + lp.topMargin + (mVertical ? offset : 0);
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
    }

    /**
     * Measure and layout cast every child's params to MarginLayoutParams, so these overrides make
     * sure children get them, converting other params on addView.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Without a header or content there is nothing to pull, so events pass straight through.
        if (mHeaderView == null || contentView() == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = e.getX();
                mDownY = mLastY = e.getY();
                mPulling = false;
                mPreventForCrossMove = false;
                mHasSentCancelEvent = false;
                mPtrIndicator.setUnderTouch(true);
                // A finger down on a moving header takes it over, except while it closes after a
                // refresh.
                if (mScroller != null && mScroller.isRunning() && mStatus != PTR_STATUS_COMPLETE) {
                    // 手指按住正在回弹的头部，从当前位置继续拖动
                    mScroller.cancel();
                    mPulling = mPtrIndicator.getCurrentPosY() > 0;
                }
                // Children still get the down. Returning true keeps the rest of the gesture coming
                // here even if no child takes it.
                super.dispatchTouchEvent(e);
                return true;

            case MotionEvent.ACTION_MOVE: {
                // step is this event's movement along the pull axis; along and across are measured
                // from the down point. Positive values move toward pulling the header in.
                float step = mVertical ? e.getY() - mLastY : e.getX() - mLastX;
                float along = mVertical ? e.getY() - mDownY : e.getX() - mDownX;
                float across = mVertical ? e.getX() - mDownX : e.getY() - mDownY;
                mLastX = e.getX();
                mLastY = e.getY();
                // A cross move is only detected before a pull starts, and once detected it holds
                // for the rest of the gesture.
                if (mDisableWhenHorizontalMove && !mPulling && !mPreventForCrossMove
                        && Math.abs(across) > mTouchSlop && Math.abs(across) > Math.abs(along)) {
                    mPreventForCrossMove = true;
                }
                if (mPreventForCrossMove) {
                    return super.dispatchTouchEvent(e);
                }
                boolean headerShown = mPtrIndicator.getCurrentPosY() > 0;
                if (!mPulling) {
                    // A pull starts on a forward move past the slop if canPull allows it. It also
                    // starts on any backward move while the header is already showing, such as one
                    // grabbed mid-animation.
                    if (step > 0 && along > mTouchSlop && canPull()) {
                        mPulling = true;
                    } else if (step < 0 && headerShown) {
                        mPulling = true;
                    } else {
                        return super.dispatchTouchEvent(e);
                    }
                }
                // Moving back past the start hands the gesture back to the children. Children that
                // were cancelled first get a fresh down so they can scroll from here.
                if (step < 0 && !headerShown) {
                    // 头部已经收起，把后续滑动交还给内容
                    mPulling = false;
                    if (mHasSentCancelEvent) {
                        sendDownEvent(e);
                    }
                    return super.dispatchTouchEvent(e);
                }
                // The children get one cancel when the header starts moving, so they stop their
                // own scroll or press.
                sendCancelEvent(e);
                movePos(step / RESISTANCE);
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPtrIndicator.setUnderTouch(false);
                // A release with the header out chooses between refreshing and closing; a release
                // at rest does nothing here.
                if (mPtrIndicator.getCurrentPosY() > 0) {
                    onRelease();
                }
                if (mPulling) {
                    mPulling = false;
                    sendCancelEvent(e);
                    return true;
                }
                return super.dispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Goes to super.dispatchTouchEvent so the synthetic event reaches the children without passing
     * through this frame's pull logic.
     */
    private void sendCancelEvent(MotionEvent source) {
        if (mHasSentCancelEvent) {
            return;
        }
        mHasSentCancelEvent = true;
        MotionEvent cancel = MotionEvent.obtain(source);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void sendDownEvent(MotionEvent source) {
        mHasSentCancelEvent = false;
        MotionEvent down = MotionEvent.obtain(source);
        down.setAction(MotionEvent.ACTION_DOWN);
        super.dispatchTouchEvent(down);
        down.recycle();
    }

    // ---------------------------------------------------------------- moving and states

    private float mPosRemainder = 0f;

    /**
     * Keeps the fraction lost to whole-pixel positions. At 10 px with a 5 px finger step, 5 / 1.7
     * ≈ 2.94 gives 12.94, so the header goes to 12 and 0.94 is kept for the next step. At 0 the
     * remainder is dropped.
     */
    private void movePos(float delta) {
        float target = mPtrIndicator.getCurrentPosY() + mPosRemainder + delta;
        int to = Math.max(0, (int) target);
        mPosRemainder = to > 0 ? target - to : 0f;
        moveTo(to);
    }

    private void moveTo(int to) {
        int from = mPtrIndicator.getCurrentPosY();
        if (to == from) {
            return;
        }
        mPtrIndicator.setCurrentPos(to);
        // Leaving the start while at rest is the PREPARE step, whether it comes from a drag or an
        // animation.
        if (from == 0 && to > 0 && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
                handler.onUIRefreshPrepare(this);
            }
        }
        // The views are shifted by the difference instead of relaid out; onLayout applies the same
        // offset if a relayout happens.
        int change = to - from;
        if (mHeaderView != null) {
            if (mVertical) {
                mHeaderView.offsetTopAndBottom(change);
            } else {
                mHeaderView.offsetLeftAndRight(change);
            }
        }
        View content = contentView();
        if (content != null) {
            if (mVertical) {
                content.offsetTopAndBottom(change);
            } else {
                content.offsetLeftAndRight(change);
            }
        }
        invalidate();
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIPositionChange(this, mPtrIndicator.isUnderTouch(), mStatus, mPtrIndicator);
        }
        // 自动刷新时，头部滑到刷新位置才开始刷新
        if (mAutoRefreshing && !mAutoRefreshAtOnce && mStatus == PTR_STATUS_PREPARE
                && mPtrIndicator.isOverOffsetToRefresh()) {
            performRefresh();
        }
        if (to == 0) {
            tryToNotifyReset();
        }
    }

    private void onRelease() {
        // Releasing past the refresh offset while preparing starts the refresh, and the header
        // then settles at the loading offset instead of closing.
        if (mStatus == PTR_STATUS_PREPARE && mPtrIndicator.isOverOffsetToRefresh()) {
            performRefresh();
        }
        if (mStatus == PTR_STATUS_LOADING) {
            smoothMoveTo(mPtrIndicator.getOffsetToKeepHeaderWhileLoading(), DURATION_TO_CLOSE);
        } else if (mStatus == PTR_STATUS_COMPLETE) {
            smoothMoveTo(0, mDurationToCloseHeader);
        } else {
            smoothMoveTo(0, DURATION_TO_CLOSE);
        }
    }

    private void performRefresh() {
        // UI handlers hear of the refresh before PtrHandler starts the work, so they have already
        // begun loading if the work completes inside onRefreshBegin.
        mStatus = PTR_STATUS_LOADING;
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIRefreshBegin(this);
        }
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private void tryToNotifyReset() {
        // Only PREPARE and COMPLETE reset. A LOADING header that reaches 0 keeps loading until
        // refreshComplete.
        if ((mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE) && mPtrIndicator.isInStartPosition()) {
            mStatus = PTR_STATUS_INIT;
            mAutoRefreshing = false;
            mAutoRefreshAtOnce = false;
            for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
                handler.onUIReset(this);
            }
        }
    }

    private void smoothMoveTo(int to, int duration) {
        if (mScroller != null) {
            mScroller.cancel();
        }
        int from = mPtrIndicator.getCurrentPosY();
        // If the header is already there, nothing animates, but the reset check still runs.
        if (from == to) {
            tryToNotifyReset();
            return;
        }
        mScroller = ValueAnimator.ofInt(from, to);
        mScroller.setDuration(Math.max(0, duration));
        mScroller.setInterpolator(new DecelerateInterpolator());
        mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        mScroller.addListener(new AnimatorListenerAdapter() {
            // Animator.cancel also calls onAnimationEnd, so this flag stops a cancelled animation
            // from chaining another move or a reset.
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                int keep = mPtrIndicator.getOffsetToKeepHeaderWhileLoading();
                // A delayed auto refresh opens to the refresh offset and starts loading on the
                // way. At the end it eases back to the loading offset, unless a finger holds the
                // header.
                if (mStatus == PTR_STATUS_LOADING && !mPtrIndicator.isUnderTouch() && mPtrIndicator.getCurrentPosY() > keep) {
                    // 自动刷新停在刷新位置后，退回到头部高度
                    smoothMoveTo(keep, DURATION_TO_CLOSE);
                } else {
                    tryToNotifyReset();
                }
            }
        });
        mScroller.start();
    }

    /**
     * Closes the header after a refresh; it slides back over durationToCloseHeader ms.
     */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIRefreshComplete(this);
        }
        // With a finger down the header stays open until release, where onRelease closes it.
        if (!mPtrIndicator.isUnderTouch()) {
            smoothMoveTo(0, mDurationToCloseHeader);
        }
    }

    /**
     * Opens the header over duration ms and refreshes: at once when atOnce, otherwise when the
     * header reaches its refresh offset.
     */
    public void autoRefresh(boolean atOnce, int duration) {
        // Runs only from rest: during a pull, a refresh or a close, the call does nothing.
        if (mStatus != PTR_STATUS_INIT || mForceDisable) {
            return;
        }
        mAutoRefreshing = true;
        mAutoRefreshAtOnce = atOnce;
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIRefreshPrepare(this);
        }
        if (atOnce) {
            performRefresh();
        }
        // atOnce opens straight to the loading offset; otherwise the header opens to the refresh
        // offset, where moveTo starts the refresh.
        int to = atOnce ? mPtrIndicator.getOffsetToKeepHeaderWhileLoading() : mPtrIndicator.getOffsetToRefresh();
        if (to <= 0 && !atOnce) {
            // 头部还没有尺寸时直接开始刷新
            performRefresh();
        }
        smoothMoveTo(to, duration);
    }

    public void autoRefresh() {
        autoRefresh(true, mDurationToCloseHeader);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the listener from being registered twice when the frame is
        // reattached.
        if (mScrollViewListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(mScrollViewListener);
            getViewTreeObserver().addOnScrollChangedListener(mScrollViewListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mScrollViewListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(mScrollViewListener);
        }
        super.onDetachedFromWindow();
        // end() jumps the animation to its final position and runs its end logic, so the header is
        // not left halfway after detaching.
        if (mScroller != null && mScroller.isRunning()) {
            mScroller.end();
        }
    }
}

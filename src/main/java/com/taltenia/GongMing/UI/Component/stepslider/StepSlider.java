/*
 * Maps a touch x to the nearest of stepCount evenly spaced stops on a track inset by the thumb
 * radius, and draws the track, a tick at each stop, and the thumb. setPosition and touch handling
 * clamp to the same range. xOf and moveToNearest use the same inset track, so a stop and the touch
 * that selects it agree. The listener is called only from touch handling, and only when the stop
 * actually changes.
 */
package com.taltenia.GongMing.UI.Component.stepslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider with stepCount positions (0 .. stepCount - 1) marked on a track. Touching or
 * dragging moves the thumb to the nearest position and reports it to the listener; setPosition
 * moves it without a report.
 */
public class StepSlider extends View {

    private static final int DEFAULT_STEP_COUNT = 5;
    private static final int TRACK_COLOR = 0xFFCCCCCC;
    private static final int THUMB_COLOR = 0xFFFFFFFF;
    private static final int THUMB_BORDER_COLOR = 0xFFBBBBBB;

    /**
     * Fixed at five stops, so positions run from 0 to 4.
     */
    private final int mStepCount = DEFAULT_STEP_COUNT;
    private int mPosition = 0;
    private OnSliderPositionChangeListener mListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The thumb radius also sets the track inset and the wanted height, so the thumb never
     * overhangs the padding.
     */
    private final float mThumbRadius;
    private final float mTickRadius;

    public StepSlider(Context context) {
        this(context, null);
    }

    public StepSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mTickRadius = 3 * density;
        mTrackPaint.setColor(TRACK_COLOR);
        mTrackPaint.setStrokeWidth(2 * density);
        mThumbPaint.setColor(THUMB_COLOR);
        mThumbBorderPaint.setColor(THUMB_BORDER_COLOR);
        mThumbBorderPaint.setStyle(Paint.Style.STROKE);
        mThumbBorderPaint.setStrokeWidth(density);
    }

    public int getStepCount() {
        return mStepCount;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getCurPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        // Out-of-range values are clamped; for example, 9 becomes 4 and -1 becomes 0.
        mPosition = Math.max(0, Math.min(mStepCount - 1, position));
        invalidate();
    }

    public void setOnSliderPositionChangeListener(OnSliderPositionChangeListener listener) {
        mListener = listener;
    }

    private float trackStart() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float xOf(int position) {
        // A single stop sits at the track start, which also avoids dividing by zero below.
        if (mStepCount <= 1) {
            return trackStart();
        }
        // Stops are spread evenly: on a track from 36 to 436 px with five stops, position 2 sits
        // at 36 + 400 × 2 / 4 = 236.
        return trackStart() + (trackEnd() - trackStart()) * position / (mStepCount - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the thumb diameter plus 8 dp of room plus vertical padding; the
        // width takes the parent's size or the suggested minimum.
        int wanted = (int) (mThumbRadius * 2 + 8 * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Vertical centre of the content box, shared by the track, the ticks and the thumb.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(trackStart(), cy, trackEnd(), cy, mTrackPaint);
        for (int i = 0; i < mStepCount; i++) {
            canvas.drawCircle(xOf(i), cy, mTickRadius, mTrackPaint);
        }
        float tx = xOf(mPosition);
        canvas.drawCircle(tx, cy, mThumbRadius, mThumbPaint);
        // The border is drawn after the fill as a 1 dp stroke over the same circle, so it stays
        // visible.
        canvas.drawCircle(tx, cy, mThumbRadius, mThumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Once the slider is touched, parents such as scrolling containers cannot take
                // over the gesture, so horizontal drags stay here.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveToNearest(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveToNearest(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveToNearest(event.getX());
                // Calling performClick on release lets click listeners and accessibility treat the
                // touch as a click.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel keeps the last stop reached; nothing is reverted.
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveToNearest(float x) {
        float span = trackEnd() - trackStart();
        // For a track from 36 to 436 and x = 190: (190 − 36) / 400 × 4 = 1.54, which rounds to 2.
        // A zero-width track or a single stop always gives 0.
        int position = span <= 0 || mStepCount <= 1 ? 0
                : Math.round((x - trackStart()) / span * (mStepCount - 1));
        // Touches past either end clamp to the first or last stop.
        position = Math.max(0, Math.min(mStepCount - 1, position));
        // The listener is called only on a real change, so dragging within one stop's range makes
        // no repeat calls.
        if (position != mPosition) {
            mPosition = position;
            invalidate();
            if (mListener != null) {
                mListener.onPositionChanged(position);
            }
        }
    }
}

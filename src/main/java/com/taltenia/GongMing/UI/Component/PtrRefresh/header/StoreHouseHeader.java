/*
 * Draws a figure of line segments read from a string array and animates it from the pull frame's
 * callbacks. onUIPositionChange turns the pull percentage into mProgress, which onDraw uses to fly
 * each segment in. onUIRefreshBegin switches onDraw to a looping highlight that redraws every
 * frame until complete or reset. Coordinates are scaled by density and centred inside padding and
 * a fixed extra margin.
 */
package com.taltenia.GongMing.UI.Component.PtrRefresh.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.taltenia.GongMing.Beans.SkinInterface;
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout;
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrUIHandler;
import com.taltenia.GongMing.UI.Component.PtrRefresh.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.Random;

/**
 * Header that draws a figure of line segments. While the header is pulled in the segments fly into
 * place; while refreshing a highlight runs along them.
 *
 * initWithStringArray takes a string-array whose items are "x1,y1,x2,y2" segments.
 */
public class StoreHouseHeader extends View implements PtrUIHandler, SkinInterface {

    // 每段线条飞入所占的进度比例
    private static final float INTERNAL_ANIMATION_FACTOR = 0.7f;
    /**
     * Alpha of a segment at rest and the floor of the loading highlight; a fully highlighted
     * segment reaches 1.
     */
    private static final float BAR_DARK_ALPHA = 0.4f;
    private static final int LOADING_DURATION = 1000;
    private static final int EXTRA_OFFSET_DP = 10;
    private static final int DROP_HEIGHT_DP = 40;
    private static final int LINE_WIDTH_DP = 1;

    private static class Bar {
        float x1, y1, x2, y2;
        /**
         * Sideways start offset for the fly-in, picked once per segment within plus or minus
         * DROP_HEIGHT_DP in pixels.
         */
        float randomOffset;
    }

    private final ArrayList<Bar> mBars = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    private float mProgress = 0;
    private int mDrawZoneWidth = 0;
    private int mDrawZoneHeight = 0;
    private boolean mLoading = false;
    private long mLoadingStart = 0;

    public StoreHouseHeader(Context context) {
        this(context, null);
    }

    public StoreHouseHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(dp(LINE_WIDTH_DP));
        refreshSkin();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 28.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void initWithStringArray(int id) {
        String[] items = getResources().getStringArray(id);
        mBars.clear();
        float maxX = 0, maxY = 0;
        float density = getResources().getDisplayMetrics().density;
        for (String item : items) {
            String[] parts = item.split(",");
            // Items with fewer than four comma-separated parts are skipped.
            if (parts.length < 4) {
                continue;
            }
            Bar bar = new Bar();
            bar.x1 = Float.parseFloat(parts[0].trim()) * density;
            bar.y1 = Float.parseFloat(parts[1].trim()) * density;
            bar.x2 = Float.parseFloat(parts[2].trim()) * density;
            bar.y2 = Float.parseFloat(parts[3].trim()) * density;
            bar.randomOffset = (mRandom.nextFloat() - 0.5f) * 2 * dp(DROP_HEIGHT_DP);
            maxX = Math.max(maxX, Math.max(bar.x1, bar.x2));
            maxY = Math.max(maxY, Math.max(bar.y1, bar.y2));
            mBars.add(bar);
        }
        mDrawZoneWidth = (int) Math.ceil(maxX);
        mDrawZoneHeight = (int) Math.ceil(maxY);
        requestLayout();
    }

    /**
     * Line colour: the theme's secondary text colour, so it follows the day / night theme.
     */
    @Override
    public void refreshSkin() {
        // Read from the theme on every call, so calling it after a theme change picks up the new
        // colour. Grey is used if the theme has no such colour.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        int color = a.getColor(0, Color.GRAY);
        a.recycle();
        mPaint.setColor(color);
        invalidate();
    }

    private int topOffset() {
        return getPaddingTop() + dp(EXTRA_OFFSET_DP);
    }

    private int bottomOffset() {
        return getPaddingBottom() + dp(EXTRA_OFFSET_DP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = topOffset() + mDrawZoneHeight + bottomOffset();
        int wantedWidth = getPaddingLeft() + mDrawZoneWidth + getPaddingRight() + 2 * dp(EXTRA_OFFSET_DP);
        // Width follows the parent unless unconstrained. Height is the figure plus the extra
        // offsets unless set exactly; for example, a 30 px figure at density 2 with no padding
        // gives 20 + 30 + 20 = 70.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? wantedWidth : MeasureSpec.getSize(widthMeasureSpec);
        int finalHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : height;
        setMeasuredDimension(width, finalHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBars.isEmpty()) {
            return;
        }
        int innerLeft = getPaddingLeft();
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerTop = topOffset();
        int innerHeight = getHeight() - topOffset() - bottomOffset();
        float offsetX = innerLeft + (innerWidth - mDrawZoneWidth) / 2f;
        float offsetY = innerTop + (innerHeight - mDrawZoneHeight) / 2f;
        int baseAlpha = mPaint.getAlpha();
        int count = mBars.size();
        // Fraction through the current highlight pass, from 0 up to just under 1.
        float loadingPhase = mLoading ? ((SystemClock.uptimeMillis() - mLoadingStart) % LOADING_DURATION) / (float) LOADING_DURATION : 0;

        for (int i = 0; i < count; i++) {
            Bar bar = mBars.get(i);
            float dx = 0, dy = 0, rotate = 0, alpha;
            if (mLoading) {
                // 高亮从第一段跑到最后一段
                float distance = Math.abs(loadingPhase * count - i);
                // Distance wraps around the ends, so the highlight runs from the last segment back
                // into the first. With 10 segments at phase 0.5 the centre is 5: segment 4 is 1
                // away and gets alpha 0.4 + 0.6 × (1 - 1/3) = 0.8, while segment 9 is 4 away and
                // stays at 0.4.
                distance = Math.min(distance, count - distance);
                float highlight = Math.max(0, 1 - distance / Math.max(1f, count * 0.3f));
                alpha = BAR_DARK_ALPHA + (1 - BAR_DARK_ALPHA) * highlight;
            } else {
                // Segments start in index order, spread over the first 30 percent of progress, and
                // each takes 0.7 of progress to land. With 10 segments, segment 5 starts at 0.15
                // and lands at 0.85. At progress 0.5 it is halfway: 20 dp above its place, turned
                // 180 degrees, at alpha 0.2.
                float startPadding = (1 - INTERNAL_ANIMATION_FACTOR) * i / count;
                if (mProgress >= 1 || mProgress >= startPadding + INTERNAL_ANIMATION_FACTOR) {
                    alpha = BAR_DARK_ALPHA;
                } else if (mProgress <= startPadding) {
                    continue;
                } else {
                    float p = (mProgress - startPadding) / INTERNAL_ANIMATION_FACTOR;
                    float rest = 1 - p;
                    dx = bar.randomOffset * rest;
                    dy = -dp(DROP_HEIGHT_DP) * rest;
                    rotate = 360 * rest;
                    alpha = BAR_DARK_ALPHA * p;
                }
            }
            float cx = offsetX + (bar.x1 + bar.x2) / 2 + dx;
            float cy = offsetY + (bar.y1 + bar.y2) / 2 + dy;
            // Each segment turns about its own midpoint; save and restore keep that rotation from
            // carrying over to the next segment.
            canvas.save();
            canvas.rotate(rotate, cx, cy);
            mPaint.setAlpha((int) (255 * alpha));
            canvas.drawLine(offsetX + bar.x1 + dx, offsetY + bar.y1 + dy, offsetX + bar.x2 + dx, offsetY + bar.y2 + dy, mPaint);
            canvas.restore();
        }
        mPaint.setAlpha(baseAlpha);
        if (mLoading) {
            // Schedules the next frame, which keeps the highlight moving for as long as mLoading
            // is set.
            postInvalidateOnAnimation();
        }
    }

    private void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mLoading = false;
        setProgress(0);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mLoading = true;
        mLoadingStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Progress 1 draws every segment in place at rest alpha while the header closes.
        mLoading = false;
        setProgress(1);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // During loading the highlight owns the drawing, so pull movement is ignored. The
        // percentage is capped at 1 for pulls beyond the full header.
        if (mLoading) {
            return;
        }
        setProgress(Math.min(1f, ptrIndicator.getCurrentPercent()));
    }
}

package com.taltenia.GongMing.UI.Component.PtrRefresh.indicator;

/**
 * Where the header stands: its offset along the pull axis (0 = closed), the previous offset and the
 * header's size along that axis.
 */
public class PtrIndicator {

    // 拉过头部高度的 1.2 倍松手才刷新
    private static final float RATIO_OF_HEADER_TO_REFRESH = 1.2f;

    private int mCurrentPos = 0;
    private int mLastPos = 0;
    private int mHeaderHeight = 0;
    private boolean mIsUnderTouch = false;

    public void setCurrentPos(int pos) {
        mLastPos = mCurrentPos;
        mCurrentPos = pos;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setUnderTouch(boolean underTouch) {
        mIsUnderTouch = underTouch;
    }

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    public boolean isInStartPosition() {
        return mCurrentPos == 0;
    }

    public int getOffsetToRefresh() {
        return (int) (mHeaderHeight * RATIO_OF_HEADER_TO_REFRESH);
    }

    public int getOffsetToKeepHeaderWhileLoading() {
        return mHeaderHeight;
    }

    public boolean isOverOffsetToRefresh() {
        return mCurrentPos >= getOffsetToRefresh();
    }

    /**
     * Pulled distance over the header size: 1 when the header is fully shown.
     */
    public float getCurrentPercent() {
        return mHeaderHeight == 0 ? 0 : mCurrentPos * 1f / mHeaderHeight;
    }
}

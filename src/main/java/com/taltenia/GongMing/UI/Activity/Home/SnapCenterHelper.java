/*
 * Turns a fling into a move of exactly one item from the item nearest the snap point, forward or
 * back by the sign of the velocity. The target is clamped to the adapter's range.
 */
package com.taltenia.GongMing.UI.Activity.Home;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 做RecyclerView 的滑动停留的设置
 *
 */
public class SnapCenterHelper extends LinearSnapHelper {

    /**
     * 根据手势滑动的方向，选定边界选择
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {


        int targetSnapPosition = -1;
        View view = findSnapView(layoutManager);
        // With no snap view, for example when there are no children, -1 is returned, which
        // RecyclerView treats as no target position.
        if (view == null) {
            return targetSnapPosition;
        }
        int pos = layoutManager.getPosition(view);
        if (layoutManager.canScrollHorizontally()) {
            // Negative velocity steps back one item, and zero or positive velocity steps forward.
            targetSnapPosition = velocityX < 0 ? pos - 1 : pos + 1;
        }
        // If both axes can scroll, the vertical result overwrites the horizontal one.
        if (layoutManager.canScrollVertically()) {
            targetSnapPosition = velocityY < 0 ? pos - 1 : pos + 1;
        }
        // 如果超出边界，就停留在最边缘
        final int firstItem = 0;
        final int lastItem = layoutManager.getItemCount() - 1;
        // With 5 items and the current position at 4, a forward fling gives 5, which is clamped to
        // 4. With an empty adapter, lastItem is -1 and the result is -1.
        targetSnapPosition = Math.min(lastItem, Math.max(targetSnapPosition, firstItem));
        return targetSnapPosition;
    }
}

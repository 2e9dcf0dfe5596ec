/*
 * Rescales and shifts each child card by its distance from the screen centre, on top of normal
 * LinearLayoutManager layout. The work runs after every layout pass and every horizontal scroll.
 * The centre card stays full size, and cards further out shrink toward a minimum scale and are
 * pushed outward. All sizes and limits come from static UIUtils values.
 */
package com.taltenia.GongMing.UI.Activity.Home;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltenia.GongMing.Utils.UIUtils;

/**
 * 首页对于TextCard的Layout的具体控制
 * 主要使用 transition 进行对于视觉视觉引导
 *
 */
public class HomeTextCardListLayout extends LinearLayoutManager {
    public HomeTextCardListLayout(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // The parent has just placed the children at their base positions, so the scale and offset
        // are reapplied or the cards would show without the effect.
        updateChildTransfrom();
    }

    /**
     * 重写了滚动的方法，滚动后再进行一次缩放和偏移的矫正修改
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The parent moves the children first, and the returned scroll amount is passed on
        // unchanged so RecyclerView's fling and edge handling still see the real distance.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        updateChildTransfrom();
        return scrolled;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    /**
     * 根据现在页面的偏移，给于TextCard不同的属性改变
     */
    public void updateChildTransfrom() {
        for (int i = 0; i < getChildCount(); i++) {

            View v = getChildAt(i);
            // 每一张的中心位置相对屏幕中心的偏移
            int curX = getDecoratedLeft(v) + UIUtils.textCardWidth/2 - UIUtils.screenWidth/2;
            // The fraction is 1 when the card's centre sits on the screen centre and 0 at the
            // action distance. Scale then goes from 1 at the centre down to the minimum scale at
            // that distance, and stays clamped at the minimum beyond it.
            float curTransformFraction = (UIUtils.textCardActionDistance - Math.abs(curX)) / (UIUtils.textCardActionDistance);

            // 我们只对Card现在在视觉上 两边 的位置更改
            float scale = Math.abs(curX)>UIUtils.textCardActionDistance ? UIUtils.textCardMinScale : UIUtils.textCardMinScale + (1 - UIUtils.textCardMinScale)* curTransformFraction;

            // The offset is 0 at the centre, grows as the fraction falls, and is held at the
            // maximum once the card is past the action distance.
            float translationX = Math.abs(curX)>UIUtils.textCardActionDistance ? UIUtils.textCardMaxTransition : UIUtils.textCardMaxTransition * (1 - Math.abs(curTransformFraction)) ;
            // Cards on the left of the centre, or exactly on it, get a negative offset so each
            // side is pushed away from the middle.
            if (curX <= 0) {
                translationX = - translationX;
            }
            v.setScaleX(scale);
            v.setScaleY(scale);
            v.setTranslationX(translationX);

        }
    }
}

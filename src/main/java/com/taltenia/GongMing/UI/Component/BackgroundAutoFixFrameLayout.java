/*
 * Makes chosen children exactly as large as the frame itself. After the normal FrameLayout
 * measure, children whose layout params carry the backgoundMatchParentView flag are measured again
 * to the container's measured width and height. For example, a 1080 by 600 frame forces a flagged
 * wrap_content image to 1080 by 600, even if the image alone would be smaller. The flag is read
 * from XML through generateLayoutParams, which builds this class's LayoutParams from the tag's
 * attributes. Flagged children still take part in the first measure, so they can affect the
 * frame's own size.
 */
package com.taltenia.GongMing.UI.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltenia.GongMing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对背景做了特殊处理的Layout
 * 我们针对要铺背景的view给它设置 backgoundMatchParentView = true
 * 我们可以强制保证铺满布局
 *
 */
public class BackgroundAutoFixFrameLayout extends FrameLayout {
    public BackgroundAutoFixFrameLayout(Context context) {
        super(context);
    }

    public BackgroundAutoFixFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundAutoFixFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame's size must be final before the flagged children are forced to match it. That
        // is why the parent measure runs first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Flagged children are gathered first and re-measured in a second pass over the list.
        List<View> needFixViewSizeList = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

            // Params that are not of this class, such as plain FrameLayout params set in code,
            // carry no flag and are left as measured.
            if (layoutParams instanceof LayoutParams && ((LayoutParams) layoutParams).isBackgoundMatchParentView()) {
                needFixViewSizeList.add(v);
            }

        }

        for (int i = 0; i < needFixViewSizeList.size(); i++) {
            View v = needFixViewSizeList.get(i);
            int containerWidth = getMeasuredWidth();
            int containerHeight = getMeasuredHeight();
            // Both specs are EXACTLY the container's measured size, so the child's own width,
            // height and match_parent settings are overridden.
            v.measure(MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 自定义LayoutParams
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        /**
         * Defaults to false, so children are only forced to full size when they ask for it.
         */
        private boolean backgoundMatchParentView;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.BackgroundAutoFixFrameLayoutStyle);
            // Reads the first attribute of the BackgroundAutoFixFrameLayoutStyle styleable,
            // defaulting to false when the tag does not set it.
            backgoundMatchParentView = a.getBoolean(0, false);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public boolean isBackgoundMatchParentView() {
            return backgoundMatchParentView;
        }

        public void setBackgoundMatchParentView(boolean backgoundMatchParentView) {
            this.backgoundMatchParentView = backgoundMatchParentView;
        }
    }

    @Override
    public BackgroundAutoFixFrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get this params class, which is what lets the flag reach onMeasure.
        return new BackgroundAutoFixFrameLayout.LayoutParams(getContext(), attrs);
    }
}

package com.taltenia.GongMing.UI.Component.SwipeBackFragment;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Fragment whose page can be dragged away from the left edge: onCreateView returns
 * attachToSwipeBack(root), and a finished drag closes the fragment (or its activity when it is
 * the last page there).
 */
public class SwipeBackFragment extends Fragment {

    private SwipeBackLayout mSwipeBackLayout;

    /**
     * Wraps the page view in a SwipeBackLayout, which is what onCreateView should return.
     */
    public SwipeBackLayout attachToSwipeBack(View view) {
        mSwipeBackLayout = new SwipeBackLayout(requireContext());
        mSwipeBackLayout.attachToFragment(this, view);
        return mSwipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.setEnableGesture(enable);
        }
    }
}

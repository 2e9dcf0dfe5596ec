/*
 * A full-size loading overlay that shows a pulsing dot, an end-of-list text and a hint text from
 * an inflated layout that fills it. startLoading cancels any running animation, shows the dot,
 * starts its scale pulse and hides the end text. stopLoading cancels the pulse and hides the dot,
 * and noMoreData then shows the end text. The overload that takes a ViewGroup attaches this view
 * only when it has no parent. cancel fades the view out, then stops and can detach it. refreshSkin
 * picks colors from night mode, and a visible panel also counts as night.
 */
package com.taltenia.GongMing.UI.Component;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenia.GongMing.Beans.SkinInterface;
import com.taltenia.GongMing.Beans.YanNightModeManager;
import com.taltenia.GongMing.R;
import com.taltenia.GongMing.Utils.UIUtils;
import com.taltenia.GongMing.Utils.YYAnimationUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class YYDotLoading extends LinearLayout implements SkinInterface {

    public static final String defaultNoMoreDataStr = "- End -";
    private View dotView;
    private TextView textView;
    private TextView hintTextView;
    private ViewGroup panel;
    private View view;
    /**
     * Static, so the tinted drawable is built once on the first night refresh and shared by every
     * instance.
     */
    private static Drawable nightDrawable;
    /**
     * Holds the running dot animation so a restart or stop can cancel it first; it stays null
     * until the first startLoading.
     */
    private AnimatorSet animatorSet;

    public YYDotLoading(Context context) {
        super(context);
        commonInit(context);
    }

    public YYDotLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    /**
     * Assigns every view field, so it must run before any other method; refreshSkin comes last
     * because it reads panel.
     */
    public void commonInit(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.ui_dot_loading, null);
        dotView = view.findViewById(R.id.dot_loading_dot);
        textView = (TextView) view.findViewById(R.id.tv_loading_nomore);
        hintTextView = (TextView) view.findViewById(R.id.tv_loading_texthint);
        panel = (ViewGroup) view.findViewById(R.id.dot_loading_panel);
        // -1 is MATCH_PARENT, so the inflated layout fills this view both ways.
        addView(view, new LayoutParams(-1, -1));
        refreshSkin();
    }

    @Override
    public void refreshSkin() {
        // A visible panel forces night styling even in day mode, so after showPanel(true) the dot
        // is always the gray-tinted one.
        boolean night = YanNightModeManager.INSTANCE.isNight() || panel.getVisibility() == View.VISIBLE;
        refreshSkin(night);
    }

    private void refreshSkin(boolean night) {
        if (night) {
            if(nightDrawable == null) {
                nightDrawable = YanNightModeManager.INSTANCE.tintImage(UIUtils.getDrawable(R.drawable.shadow_oval), UIUtils.getColor(R.color.basicGray, true));
            }
            dotView.setBackground(nightDrawable);
        } else {
            dotView.setBackgroundResource(R.drawable.shadow_oval);
        }
        hintTextView.setTextColor(UIUtils.getColor(R.color.basicGray, night));
    }

    public void setBgTransParent(boolean transParent) {
        if (transParent) {
            view.setBackgroundColor(Color.TRANSPARENT);
            setEnabled(false);
        } else {
            view.setBackgroundColor(UIUtils.getColor(R.color.dotLoaingBG));
            setEnabled(true);
            // Consume all touches so they don't reach the views underneath
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    public void showPanel(boolean transParent) {
        // refreshSkin is rerun here because panel visibility feeds the night decision.
        panel.setVisibility(transParent ? View.VISIBLE : View.GONE);
        refreshSkin();
    }

    public void setTextViewColor(int color) {
        textView.setTextColor(color);
        hintTextView.setTextColor(color);
    }

    public void setNoMoreDataText(String str) {
        textView.setText(str);
    }

    public void showHintText(String str) {
        hintTextView.setText(str);
        hintTextView.setVisibility(View.VISIBLE);
    }

    public void hideHintText(boolean hide) {
        hintTextView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    public void startLoading() {
        if(animatorSet != null) {
            animatorSet.cancel();
        }
        dotView.setVisibility(View.VISIBLE);
        // Passes a scale of 1.1 to 0.9, 550 ms, -1 and REVERSE; the returned set is kept so later
        // calls can cancel it.
        animatorSet = YYAnimationUtilsKt.scaleAnimation(dotView, 1.1f, 0.9f, 550, -1, ValueAnimator.REVERSE, null);
        textView.setVisibility(View.GONE);
    }

    public void startLoading(ViewGroup viewGroup) {
        // Already attached anywhere means a quiet return: the view is not added twice and the
        // animation is not restarted.
        if (getParent() != null)
            return;
        viewGroup.addView(this, new LayoutParams(-1, -1));
        startLoading();
    }

    public void stopLoading() {

        if(animatorSet != null) {
            animatorSet.cancel();
        }

        dotView.setVisibility(View.GONE);

    }

    public void noMoreData() {
        stopLoading();
        textView.setVisibility(VISIBLE);
    }

    public void setNoMoreText(String text) {
        textView.setText(text);
    }

    public void cancel(boolean autoRemoveFromViewGroup) {
        // Fades alpha from 1 to 0 over 250 ms; the callback passed in stops the dot and, when
        // asked, detaches this view.
        YYAnimationUtilsKt.fadeAnimation(this, 1, 0, 250, 0, 0, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                stopLoading();
                // The parent is checked again because the view may have been removed before the
                // callback runs.
                if (autoRemoveFromViewGroup && getParent() != null)
                    ((ViewGroup) getParent()).removeView(YYDotLoading.this);
                return null;
            }
        });
    }

    public boolean isShowingOnScreen() {
        // After noMoreData the dot is gone, so this is false even while the end text is showing.
        return getParent() != null && dotView.getVisibility() == View.VISIBLE;
    }


}

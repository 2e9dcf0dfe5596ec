// Stand-in for HTextView's FadeTextView (not served by the registry): a TextView whose
// animateText shows the new text fading in, each character starting at a random moment.
package com.hanks.htextview.fade;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

/**
 * Extends TextView rather than the library's HTextView base and reads no layout attributes, so the
 * fade always lasts DURATION whatever the layout sets.
 */
public class FadeTextView extends TextView {

    private static final long DURATION = 2000;
    /** Each character fades over this share of the whole animation. */
    private static final float CHAR_SHARE = 0.4f;

    private ValueAnimator animator;

    public FadeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateText(CharSequence text) {
        if (animator != null) {
            animator.cancel();
        }
        final CharSequence target = text == null ? "" : text;
        final int color = getCurrentTextColor();
        final float[] starts = new float[target.length()];
        Random random = new Random();
        for (int i = 0; i < starts.length; i++) {
            starts[i] = random.nextFloat() * (1 - CHAR_SHARE);
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            SpannableString spannable = new SpannableString(target);
            for (int i = 0; i < starts.length; i++) {
                float charProgress = Math.max(0f, Math.min(1f, (progress - starts[i]) / CHAR_SHARE));
                int alpha = Math.round(charProgress * ((color >>> 24) & 0xFF));
                spannable.setSpan(new ForegroundColorSpan((color & 0x00FFFFFF) | (alpha << 24)),
                        i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(spannable);
        });
        animator.start();
    }
}

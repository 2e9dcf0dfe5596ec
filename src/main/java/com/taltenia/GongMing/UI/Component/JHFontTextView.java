/*
 * Sets a text view's typeface from the android:fontFamily value in XML through FontCache, while
 * keeping the android:textStyle value. It can also turn on fake bold, and updateFont swaps the
 * font later at runtime.
 */
package com.taltenia.GongMing.UI.Component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taltenia.GongMing.Utils.FontCache;
import com.taltenia.GongMing.Utils.UIUtils;

/**
 * 特殊的字体样式，包括了处理字体以及加粗等属性
 *
 */
public class JHFontTextView extends TextView {

    public final static String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public JHFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public JHFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // Attributes are read raw from the XML tag in the Android namespace, not resolved through
        // styles or themes. A missing textStyle falls back to NORMAL.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        String fontName = attrs.getAttributeValue(ANDROID_SCHEMA, "fontFamily");

        Typeface customFont = selectTypeface(context, fontName);
        setTypeface(customFont, textStyle);

        // This reads the tag's attribute at position 0 as a boolean. It is true only if that first
        // attribute holds the value true.
        boolean isFakeBold = attrs.getAttributeBooleanValue(0, false);
        if (isFakeBold) {
            getPaint().setFakeBoldText(true);
        }
    }

    private Typeface selectTypeface(Context context, String fontName) {
        return FontCache.getTypeface(fontName, context);
    }

    /**
     * Uses the context from UIUtils instead of the view's own context. It also uses the
     * one-argument setTypeface, so it passes no text style.
     */
    public void updateFont(String ttfName) {
        setTypeface(selectTypeface(UIUtils.getContext(), ttfName));
    }
}

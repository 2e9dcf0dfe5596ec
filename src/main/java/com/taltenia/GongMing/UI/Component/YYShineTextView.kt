/*
 * Extends FadeTextView so that a font named in the XML android:fontFamily attribute is loaded
 * through FontCache and applied with the android:textStyle value.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import com.hanks.htextview.fade.FadeTextView
import com.taltenia.GongMing.Utils.FontCache

class YYShineTextView : FadeTextView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyCustomFont(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyCustomFont(context, attrs)
    }

    private fun applyCustomFont(context: Context, attrs: AttributeSet) {
        // 获取字体样式和字体
        val textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", 0)
        // Without fontFamily, the superclass typeface is left unchanged. textStyle defaults to 0,
        // the normal style.
        val fontFamily: String = attrs.getAttributeValue(ANDROID_SCHEMA, "fontFamily") ?: return

        // 按字体名取得字体
        val typeface = selectTypeface(context, fontFamily)
        setTypeface(typeface, textStyle)
    }

    /**
     * Declared after the methods but initialized right after super(), before the constructor
     * bodies call applyCustomFont.
     */
    val ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android"
    private fun selectTypeface(context: Context, fontFamily: String): Typeface {
        return FontCache.getTypeface(fontFamily, context)

    }
}

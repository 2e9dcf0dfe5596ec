/*
 * A clickable text span that forwards taps to a supplied function and draws its text without an
 * underline.
 */
package com.taltenia.GongMing.UI.Component

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class YYClickSpan(private val onClickFunc: () -> Unit) : ClickableSpan() {
    /** 重写该方法，此时获取到的TextPaint是带有文字样式的，我们可以利用父类中的TextPaint来改变文字样式 */
    override fun updateDrawState(ds: TextPaint?) {
        // The base method is not called, so the link color is not applied either, and the span
        // keeps the surrounding text color.
        ds?.isUnderlineText = false
    }

    /** 点击时回调 onClickFunc */
    override fun onClick(widget: View) {
        onClickFunc.invoke()
    }
}

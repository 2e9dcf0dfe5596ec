/*
 * Wraps a whole string in one MidBoldSpan with the given color, so "abc" gets a span from 0 to 3.
 * Null input returns null.
 */
package com.taltenia.GongMing.UI.Component

import android.text.SpannableString
import android.text.Spanned

object YYSpanUtils {

    fun getMidBoldString(string: String?, textColor: Int): SpannableString? {
        string?.let {
            var span = SpannableString(it)
            span.setSpan(MidBoldSpan(textColor), 0, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return span
        }
        return null
    }

}

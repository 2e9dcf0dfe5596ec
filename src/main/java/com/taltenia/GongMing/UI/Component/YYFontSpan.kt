/*
 * Applies a typeface loaded through FontCache by family name, in place of TypefaceSpan's own
 * family handling. It does this for both measuring and drawing, so text is measured with the same
 * font it is drawn in.
 */
package com.taltenia.GongMing.UI.Component

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.TypefaceSpan

import com.taltenia.GongMing.Utils.FontCache
import com.taltenia.GongMing.Utils.UIUtils

class YYFontSpan(family : String) : TypefaceSpan(family){
    
    private val fontFamily = family

    override fun updateDrawState(ds: TextPaint) {
        applyNewFont(ds)
    }

    override fun updateMeasureState(p: TextPaint) {
        applyNewFont(p)
    }

    private fun applyNewFont(paint: Paint?) {
        val typeFace = FontCache.getTypeface(fontFamily, UIUtils.getContext())

        paint?.setTypeface(typeFace)
    }
}

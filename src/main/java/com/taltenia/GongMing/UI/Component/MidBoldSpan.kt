/*
 * Thickens spanned text in a chosen color by drawing a thin stroke over the fill, rather than
 * using a bold typeface.
 */
package com.taltenia.GongMing.UI.Component

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

class MidBoldSpan : CharacterStyle {
    var textColor = UIUtils.getColor(R.color.basicGray)

    constructor(color : Int) : super(){
        textColor = color
    }

    override fun updateDrawState(tp: TextPaint) {
        tp.style = Paint.Style.FILL_AND_STROKE
        tp.color = textColor
        // Division is done in floats: if dip2Px(1) gives 3, the stroke width is 0.75.
        tp.strokeWidth = UIUtils.dip2Px(1).toFloat()/4
    }
}

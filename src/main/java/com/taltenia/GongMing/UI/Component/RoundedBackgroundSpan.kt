/*
 * Replaces a run of text with a padded pill. getSize reserves the text width plus padding on both
 * sides, and draw fills exactly that width with the background colour before drawing the text
 * inside it.
 */
package com.taltenia.GongMing.UI.Component

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/**
 * Draws its text on a rounded rectangle of the given colour, in the text colour it already has.
 */
class RoundedBackgroundSpan(private val backgroundColor: Int) : ReplacementSpan() {

    private val density = Resources.getSystem().displayMetrics.density
    private val cornerRadius = 4 * density
    private val padding = 4 * density

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (text == null) return 0
        // At density 2 the padding is 8 px a side, so text measuring 40 px takes 56 px.
        return (padding + paint.measureText(text, start, end) + padding).roundToInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        if (text == null) return
        val textWidth = paint.measureText(text, start, end)
        val rect = RectF(x, top.toFloat(), x + padding + textWidth + padding, bottom.toFloat())
        // The paint is shared with the rest of the line, so its colour is put back before the text
        // is drawn, and the text keeps its own colour.
        val textColor = paint.color
        paint.color = backgroundColor
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
    }
}

/*
 * Reports line metrics tall enough to hold the image, and draws the drawable shifted so its middle
 * lines up with the middle of the text's ascent-to-descent band.
 */
package com.taltenia.GongMing.UI.Component

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * ImageSpan centred on the text's line instead of sitting on the baseline.
 */
class YYCenterImageSpan(drawable: Drawable?) : ImageSpan(drawable) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // The width is the drawable's right bound; with no drawable the span takes no space.
        val rect = drawable?.bounds ?: return 0
        if (fm != null) {
            val pfm = paint.fontMetricsInt
            val centerY = pfm.ascent + (pfm.descent - pfm.ascent) / 2
            val half = rect.height() / 2
            // The line only ever grows. With ascent -30, descent 10 and a 60 px image, the centre
            // is -10, so ascent becomes -40 and descent becomes 20.
            fm.ascent = minOf(pfm.ascent, centerY - half)
            fm.top = fm.ascent
            fm.descent = maxOf(pfm.descent, centerY + half)
            fm.bottom = fm.descent
        }
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable ?: return
        val fm = paint.fontMetricsInt
        // 图片中线与文字中线对齐
        val transY = y + (fm.descent + fm.ascent) / 2 - d.bounds.height() / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}

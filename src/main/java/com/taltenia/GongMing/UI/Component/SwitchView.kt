/*
 * Draws a pill-shaped track whose colour shows the state, with a white knob at one end. The state
 * flips inside performClick, so any click delivered through it changes the state before super
 * notifies the listener. Every assignment to isOpened triggers a redraw.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * On / off switch: a tap flips isOpened before the click listener runs, so the listener reads the
 * new state.
 */
class SwitchView : View {

    var isOpened: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackRect = RectF()
    private val density = resources.displayMetrics.density

    constructor(context: Context) : super(context) { isClickable = true }
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) { isClickable = true }

    override fun performClick(): Boolean {
        isOpened = !isOpened
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for 51×31 dp, for example 153×93 px at density 3, but resolveSize yields to an
        // exact or smaller size from the parent.
        setMeasuredDimension(resolveSize((51 * density).toInt(), widthMeasureSpec),
                resolveSize((31 * density).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (width - paddingLeft - paddingRight).toFloat()
        // The track height is capped at width / 1.6 so a tall view keeps the pill shape; a 100 px
        // wide content box gets a 62.5 px track, centred vertically by the next lines.
        val h = minOf((height - paddingTop - paddingBottom).toFloat(), w / 1.6f)
        if (w <= 0 || h <= 0) return
        val left = paddingLeft.toFloat()
        val top = paddingTop + ((height - paddingTop - paddingBottom) - h) / 2
        trackRect.set(left, top, left + w, top + h)
        val radius = h / 2
        paint.style = Paint.Style.FILL
        paint.color = if (isOpened) OnColor else OffColor
        canvas.drawRoundRect(trackRect, radius, radius, paint)
        // 滑块：打开时在右边
        val knobRadius = radius - 2 * density
        val cx = if (isOpened) trackRect.right - radius else trackRect.left + radius
        paint.color = KnobColor
        canvas.drawCircle(cx, trackRect.centerY(), knobRadius, paint)
    }

    companion object {
        private const val OnColor = 0xFF4CD964.toInt()
        private const val OffColor = 0xFFE5E5E5.toInt()
        private const val KnobColor = 0xFFFFFFFF.toInt()
    }
}

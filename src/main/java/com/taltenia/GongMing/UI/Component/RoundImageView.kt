/*
 * Clips the view's normal image drawing to a rounded outline that is rebuilt from the current size
 * on every draw, so it keeps up with any resize without a layout callback. The canvas is saved
 * before clipping and restored after drawing, so nothing drawn later on that canvas is clipped.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView drawn inside a rounded outline: a circle when the view is square (avatars, round
 * covers), rounded corners otherwise (banners, backgrounds).
 */
class RoundImageView : ImageView {

    private val clipPath = Path()
    private val clipRect = RectF()
    // 非正方形时的圆角半径
    private val cornerRadius = 6 * Resources.getSystem().displayMetrics.density

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    override fun onDraw(canvas: Canvas) {
        if (width == 0 || height == 0) {
            super.onDraw(canvas)
            return
        }
        // A square view gets half its width as the radius, which turns the rounded rectangle into
        // a circle; for example, 80×80 px gives radius 40.
        val radius = if (width == height) width / 2f else cornerRadius
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
    }
}

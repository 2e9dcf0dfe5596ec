/*
 * Shows a bitmap behind a centered crop frame with a chosen width-to-height ratio, lets the user
 * pan and pinch-zoom it, then cuts out the matching pixels. resetLayout rebuilds the frame, the
 * mask path and the fitting scale whenever the size, ratio or image changes. Drags and the scale
 * detector change the scale and translation, and keepViewportCovered clamps them. onDraw and crop
 * read the same scale and translation, so a screen x maps to bitmap x as (x − transX) / scale.
 */
package com.taltenia.GongMing.Utils.scissors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * 图片裁剪视图：居中显示一个宽高比为 viewportRatio 的取景框（尽量占满宽度），框外加半透明遮罩；
 * 图片可以单指拖动、双指缩放，但始终铺满取景框。crop() 返回取景框内对应的原图区域。
 */
class CropView : View {

    private var bitmap: Bitmap? = null
    private var viewportRatio = 1f

    /**
     * Frame rectangle in view pixels; it stays empty until the view has a usable size.
     */
    private val viewport = RectF()
    /**
     * Screen pixels per bitmap pixel; minScale is the smallest scale at which the image still
     * fills the frame.
     */
    private var scale = 1f
    private var minScale = 1f
    /**
     * Screen position of the bitmap's top-left corner.
     */
    private var transX = 0f
    private var transY = 0f

    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * The pointer whose movement pans the image; it is reset to invalid when the last finger
     * lifts.
     */
    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val overlayPaint = Paint().apply { color = OverlayColor }
    private val overlayPath = Path()

    private val scaleDetector: ScaleGestureDetector

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    init {
        // Pinch gestures zoom around the midpoint between the fingers.
        scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                zoomAt(detector.scaleFactor, detector.focusX, detector.focusY)
                return true
            }
        })
    }

    /**
     * 取景框宽高比（宽 / 高），例如 1.5 表示宽是高的 1.5 倍
     */
    fun setViewportRatio(ratio: Float) {
        // Non-positive ratios are ignored, because resetLayout divides by the ratio.
        if (ratio <= 0f) return
        viewportRatio = ratio
        resetLayout()
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        resetLayout()
    }

    /**
     * 取景框内的原图区域，没有图片或尚未布局时返回 null
     */
    fun crop(): Bitmap? {
        val src = bitmap ?: return null
        // Without a frame or a positive scale, screen positions cannot be mapped to bitmap pixels.
        if (viewport.isEmpty || scale <= 0f) return null
        // Example: frame left 100, transX −200, scale 2 gives (100 + 200) / 2 = 150 bitmap pixels.
        // The result is clamped into the bitmap.
        val left = ((viewport.left - transX) / scale).toInt().coerceIn(0, src.width - 1)
        val top = ((viewport.top - transY) / scale).toInt().coerceIn(0, src.height - 1)
        // Example: an 800-pixel-wide frame at scale 2 covers 400 bitmap pixels. Clamping keeps
        // left + w inside the bitmap and w at least 1, as createBitmap needs.
        val w = (viewport.width() / scale).toInt().coerceIn(1, src.width - left)
        val h = (viewport.height() / scale).toInt().coerceIn(1, src.height - top)
        return Bitmap.createBitmap(src, left, top, w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new size rebuilds the frame and resets any zoom or pan the user made.
        resetLayout()
    }

    /**
     * 重新计算取景框，并把图片缩放到刚好铺满取景框、居中
     */
    private fun resetLayout() {
        val availableW = (width - paddingLeft - paddingRight).toFloat()
        val availableH = (height - paddingTop - paddingBottom).toFloat()
        if (availableW <= 0f || availableH <= 0f) {
            viewport.setEmpty()
            invalidate()
            return
        }
        var vw = availableW
        // The frame first takes the full width; if it is then too tall, it fits the height
        // instead. Example: 1000×600 available at ratio 1.5 gives 666.7 > 600, so the frame
        // becomes 900×600, inset 50 on each side.
        var vh = vw / viewportRatio
        if (vh > availableH) {
            vh = availableH
            vw = vh * viewportRatio
        }
        val left = paddingLeft + (availableW - vw) / 2f
        val top = paddingTop + (availableH - vh) / 2f
        viewport.set(left, top, left + vw, top + vh)

        overlayPath.reset()
        // Even-odd filling of the whole-view rectangle plus the frame rectangle leaves the frame
        // as a hole, so the mask darkens only the outside.
        overlayPath.fillType = Path.FillType.EVEN_ODD
        overlayPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        overlayPath.addRect(viewport, Path.Direction.CW)

        bitmap?.let {
            // The larger of the two ratios makes both sides cover the frame. Example: a 900×600
            // frame and a 3000×1000 bitmap give 0.3 and 0.6, so the scale is 0.6, the image is
            // 1800×600, and it is centered horizontally.
            minScale = maxOf(vw / it.width, vh / it.height)
            scale = minScale
            transX = viewport.centerX() - it.width * scale / 2f
            transY = viewport.centerY() - it.height * scale / 2f
        }
        invalidate()
    }

    private fun zoomAt(factor: Float, focusX: Float, focusY: Float) {
        // Zoom stays between the fitting scale and MaxZoom times it; realFactor is the change
        // actually applied after that clamp.
        val newScale = (scale * factor).coerceIn(minScale, minScale * MaxZoom)
        val realFactor = newScale / scale
        // Keeps the bitmap point under the focus fixed on screen: focus = trans + p × scale holds
        // both before and after the zoom.
        transX = focusX - (focusX - transX) * realFactor
        transY = focusY - (focusY - transY) * realFactor
        scale = newScale
        keepViewportCovered()
        invalidate()
    }

    /**
     * 限制平移，使图片始终覆盖整个取景框
     */
    private fun keepViewportCovered() {
        val src = bitmap ?: return
        val imageW = src.width * scale
        val imageH = src.height * scale
        // transX ≤ frame left keeps the image's left edge out of the frame, and transX ≥ frame
        // right − image width does the same for the right edge.
        transX = clamp(transX, viewport.right - imageW, viewport.left)
        transY = clamp(transY, viewport.bottom - imageH, viewport.top)
    }

    // 浮点误差可能让 min 略大于 max，此时取 max
    private fun clamp(value: Float, min: Float, max: Float): Float =
        if (min > max) max else value.coerceIn(min, max)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no image, touches are declined so that other views can handle them.
        if (bitmap == null) return false
        // Every event goes to the detector first so it can track multi-finger gestures.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0)
                lastTouchX = event.x
                lastTouchY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(activePointerId)
                if (index >= 0) {
                    val x = event.getX(index)
                    val y = event.getY(index)
                    // Panning pauses during a pinch, but the last position is still updated so the
                    // image does not jump when the pinch ends.
                    if (!scaleDetector.isInProgress) {
                        transX += x - lastTouchX
                        transY += y - lastTouchY
                        keepViewportCovered()
                        invalidate()
                    }
                    lastTouchX = x
                    lastTouchY = y
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // 抬起的是当前跟踪的手指时，改为跟踪另一根手指
                val upIndex = event.actionIndex
                if (event.getPointerId(upIndex) == activePointerId) {
                    // Picks pointer index 0 unless that is the finger being lifted, in which case
                    // index 1, and restarts the pan from that finger's position.
                    val newIndex = if (upIndex == 0) 1 else 0
                    activePointerId = event.getPointerId(newIndex)
                    lastTouchX = event.getX(newIndex)
                    lastTouchY = event.getY(newIndex)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val src = bitmap ?: return
        if (viewport.isEmpty) return
        canvas.save()
        // Translating and then scaling places bitmap pixel p at trans + p × scale, the same
        // mapping that crop inverts.
        canvas.translate(transX, transY)
        canvas.scale(scale, scale)
        canvas.drawBitmap(src, 0f, 0f, bitmapPaint)
        canvas.restore()
        // The mask is drawn after restore, in untransformed view coordinates that match the path
        // built in resetLayout.
        canvas.drawPath(overlayPath, overlayPaint)
    }

    companion object {
        /**
         * Black with alpha 0x99, about 60% opaque.
         */
        private const val OverlayColor = 0x99000000.toInt()
        // 最大放大到铺满取景框时的倍数
        private const val MaxZoom = 10f
    }
}

/*
 * Provides a draggable floating view placed over an activity's content. While dragged it follows
 * the finger, and on release it animates to the nearer left or right screen edge and is clamped
 * vertically to the screen. A release that moved no farther than the slop on either axis is also
 * reported through performClick(). attachToActivity() adds it to the activity's content
 * FrameLayout, and deAttach() removes it only from that same root.
 */
package com.taltenia.GongMing.UI.Component.YYFloatView

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

class YYFloatView : FrameLayout {
    constructor(context: Context) : super(context) {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit(context)
    }

    /**
     * This constructor places the view at absolute x/y in a wrap-content TOP|START slot. The view
     * starts GONE, so show() is needed after attaching.
     */
    constructor(context: Context, contentView: View, x: Float, y: Float) : super(context) {
        commonInit(context)
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.TOP or Gravity.START
        this.layoutParams = layoutParams
        this.contentView = contentView
        addView(contentView)
        visibility = View.GONE
        this.x = x
        this.y = y
    }

    private var contentView: View? = null
    /**
     * Slop in pixels: total movement of up to 1 px per axis between down and up still counts as a
     * click.
     */
    private var mSlop = 1
    private var mDecelerateInterpolator: TimeInterpolator? = null

    private var newX = 0f
    private var newY = 0f
    private var downX = 0f
    private var downY = 0f
    private var upX = 0f
    private var upY = 0f
    private var mAnimator: AnimatorSet? = null
    private var mClick = false
    private val mSlideRightMargin = UIUtils.dip2Px(4)
    private var lastX = 0f
    private var lastY = 0f
    private var changeX = 0f
    private var changeY = 0f

    private fun updateXY(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event!!.rawX
                downY = event!!.rawY
                lastX = event!!.rawX
                lastY = event!!.rawY
                // Stops a snap animation left over from the previous release, so the drag starts
                // from the view's current spot instead of fighting the animator.
                if (mAnimator != null && mAnimator!!.isRunning) {
                    mAnimator!!.cancel()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // The view moves by the delta since the last event rather than to the raw point,
                // so it keeps its offset from the finger wherever it was grabbed.
                changeX = event!!.rawX - lastX
                changeY = event!!.rawY - lastY
                newX = this.x + changeX
                newY = this.y + changeY
                updateXY(newX, newY)
                lastX = event!!.rawX
                lastY = event!!.rawY
            }
            MotionEvent.ACTION_UP -> {
                upX = event!!.rawX
                upY = event!!.rawY
                mClick = Math.abs(upX - downX) <= mSlop
                        && Math.abs(upY - downY) <= mSlop
                // snap to the nearer horizontal screen edge
                val x = getX()
                val newX: Float
                // Compares the view's centre with the middle of the screen. On a 1080 px screen
                // with a 200 px wide view, x = 500 gives 1200 > 1080, so the view snaps right to
                // 1080 − 200 − margin. With x = 300 the sum is 800, so it snaps left to the
                // margin.
                newX = if (x * 2 + width > UIUtils.screenWidth) {
                    (UIUtils.screenWidth - width - mSlideRightMargin).toFloat()
                } else {
                    mSlideRightMargin.toFloat()
                }
                // keep the view vertically inside the screen
                val y = getY()
                // The reserved bottom band is this dimension plus the status bar height. The
                // view's top is kept between 0 and screenHeight minus that band.
                val bottom: Float = (UIUtils.getContext().resources.getDimensionPixelSize(R.dimen.music_circle_width)
                        + UIUtils.statusbarheight).toFloat()
                val targetY = when {
                    y < 0 -> {
                        0f
                    }
                    y > UIUtils.screenHeight - bottom -> {
                        UIUtils.screenHeight - bottom
                    }
                    else -> {
                        y
                    }
                }

                run {
                    val animatorX = ObjectAnimator.ofFloat(this, "x", x, newX)
                    val animatorY = ObjectAnimator.ofFloat(this, "y", y, targetY)
                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(animatorX, animatorY)
                    animatorSet.duration = 300
                    animatorSet.interpolator = DecelerateInterpolator()
                    mAnimator = animatorSet
                    animatorSet.start()
                    // The click fires right after the snap animation starts, not when it ends.
                    if (mClick) {
                        performClick()
                    }
                }
            }
        }
        // Every event is consumed, so the rest of a gesture that started here keeps coming to this
        // view.
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    private fun commonInit(context: Context?) {
    }

    fun attachToActivity(activity: Activity) {
        val root = getActivityRoot(activity) ?: return
        if (this.parent === root) {
            return
        }
        // A view still held by another parent is removed from it first, because a view can have
        // only one parent.
        if (this.parent != null) {
            (this.parent as FrameLayout).removeView(this)
        }
        root.addView(this)
    }

    fun deAttach(activity: Activity) {
        if (this.parent == null) {
            return
        }
        // The view is detached only when its parent is this activity's content root; if it lives
        // elsewhere, it is left alone.
        if (this.parent !== getActivityRoot(activity)) {
            return
        }
        (this.parent as FrameLayout).removeView(this)
    }

    fun show() {
        visibility = View.VISIBLE
        isEnabled = true
        //移到最顶端
        if (this.parent != null) {
            this.parent.bringChildToFront(this)
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    val isShowing: Boolean
        get() = visibility == View.VISIBLE

    private fun getActivityRoot(activity: Activity?): FrameLayout? {
        if (activity == null) {
            return null
        }
        val decorView: View
        try {
            decorView = activity.window.decorView
            // Any exception while finding the content FrameLayout is printed and yields null,
            // which turns both attach and detach into no-ops.
            val viewRoot = decorView.findViewById<View>(android.R.id.content) as FrameLayout
            return viewRoot
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}

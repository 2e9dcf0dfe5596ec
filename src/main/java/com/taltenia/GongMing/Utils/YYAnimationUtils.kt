/*
 * Top-level helpers build an Android property animator on a nullable View, start it at once and
 * return it. They return null, or do nothing, when the view is null. The fade, scale, translate,
 * xy and rotation helpers each attach a listener that calls the optional endCallback only from
 * onAnimationEnd. Because Animator.cancel() sends onAnimationCancel and then onAnimationEnd, the
 * callback also runs after a cancel. slideRightHintAnimation plays a fade-in, a move and a
 * fade-out together, and restarts itself from its own end listener. The extension functions at the
 * end forward to the top-level versions, passing the receiver as the view.
 */
package com.taltenia.GongMing.Utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

/**
 * 动画工具库
 * */
fun fadeAnimation(view: View?, fromAlpha: Float, toAlpha: Float, duration: Long, endCallback: (() -> Unit)?): ObjectAnimator? {
    // Passing repeatCount 0 makes the check in the full overload skip the repeat settings, so the
    // fade plays exactly once. The value 1 is ValueAnimator.RESTART.
    return fadeAnimation(view, fromAlpha, toAlpha, duration, 0, 1, endCallback)
}

/**
 * The default repeatMode of 1 is ValueAnimator.RESTART, so each repeat jumps back to fromAlpha
 * instead of reversing.
 */
fun fadeAnimation(view: View?, fromAlpha: Float, toAlpha: Float, duration: Long, repeatCount: Int, repeatMode: Int = 1, endCallback: (() -> Unit)?): ObjectAnimator? {
    view?.let {
        // ObjectAnimator drives View.setAlpha by property name, from fromAlpha to toAlpha over
        // duration milliseconds.
        val fadeAnimator: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha).setDuration(duration)
        fadeAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // With a positive repeatCount this runs once, after the last repeat. With INFINITE it
            // runs only when the returned animator is cancelled or ended.
            override fun onAnimationEnd(animation: Animator) {
                endCallback?.invoke()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Only a positive count or INFINITE (-1) is applied; 0 or any other negative value keeps
        // the single play. For example, repeatCount 2 plays the fade three times in all.
        if (repeatCount > 0 || repeatCount == ObjectAnimator.INFINITE) {
            fadeAnimator.repeatCount = repeatCount
            fadeAnimator.repeatMode = repeatMode
        }
        fadeAnimator.start()
        return fadeAnimator
    }
    return null
}

/**
 * The default repeatMode of 2 is ValueAnimator.REVERSE. For example, fromScale 1, toScale 1.2 and
 * repeatCount 1 grow the view and then shrink it back to 1.
 */
fun scaleAnimation(view: View?, fromScale: Float, toScale: Float, duration: Long, repeatCount: Int, repeatMode: Int = 2, endCallback: (() -> Unit)?): AnimatorSet? {
    view?.let {
        val scaleXAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale).setDuration(duration)
        val scaleYAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale).setDuration(duration)
        val animatorSet = AnimatorSet()
        // Both axes start together and share one duration, so the view scales uniformly. The set
        // ends when both children have finished.
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                endCallback?.invoke()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // The repeat settings go on each child, because the set itself is given none. With
        // INFINITE the set never ends on its own, so endCallback waits for a cancel or end.
        if (repeatCount > 0 || repeatCount == ObjectAnimator.INFINITE) {
            scaleXAnimator.repeatCount = repeatCount
            scaleXAnimator.repeatMode = repeatMode
            scaleYAnimator.repeatCount = repeatCount
            scaleYAnimator.repeatMode = repeatMode
        }
        animatorSet.start()
        return animatorSet
    }
    return null
}

/**
 * translationX and translationY are offsets from the view's layout position, so fromX 0 and toX
 * 100 slide the view 100 px right of where layout placed it.
 */
fun translateAnimation(view: View?, fromX: Float, toX: Float, fromY: Float, toY: Float, duration: Long, endCallback: (() -> Unit)?, timeInterpolator: TimeInterpolator = DecelerateInterpolator()): AnimatorSet? {
    view?.let {
        val xAnimator: ObjectAnimator = ObjectAnimator.ofFloat(view, "translationX", fromX, toX)
        val yAnimator: ObjectAnimator = ObjectAnimator.ofFloat(view, "translationY", fromY, toY)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(xAnimator, yAnimator)
        // The set's duration and interpolator are pushed to every child, so the two axes stay in
        // step.
        animatorSet.setDuration(duration)
        animatorSet.interpolator = timeInterpolator
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                endCallback?.invoke()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.start()
        return animatorSet
    }
    return null
}

/**
 * Animates the view's x and y, which are its left and top plus translation, so the values are
 * absolute positions inside the parent rather than offsets.
 */
fun xyAnimation(view: View?, fromX: Float, toX: Float, fromY: Float, toY: Float, duration: Long, endCallback: (() -> Unit)?, timeInterpolator: TimeInterpolator = DecelerateInterpolator()): AnimatorSet? {
    view?.let {
        val xAnimator: ObjectAnimator = ObjectAnimator.ofFloat(view, "x", fromX, toX)
        val yAnimator: ObjectAnimator = ObjectAnimator.ofFloat(view, "y", fromY, toY)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(xAnimator, yAnimator)
        animatorSet.setDuration(duration)
        animatorSet.interpolator = timeInterpolator
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                endCallback?.invoke()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.start()
        return animatorSet
    }
    return null
}

/**
 * Turns the view from 0 to 360 degrees with a linear interpolator and INFINITE repeats, so it
 * spins at a constant speed without easing at each wrap. endCallback runs only after cancel() or
 * end() is called on the returned animator.
 */
fun rotationAnimation(view: View?, duration: Long, endCallback: (() -> Unit)?):ObjectAnimator? {
    view?.let {
        val animatorObj = ObjectAnimator.ofFloat(view, "rotation", 0F, 360F).setDuration(duration)
        animatorObj.repeatCount = ObjectAnimator.INFINITE
        animatorObj.interpolator = LinearInterpolator()
        animatorObj.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                endCallback?.invoke()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorObj.start()
        return animatorObj
    }
    return null
}

/**
 * Unlike the other helpers, this returns a non-null set. Each pass fades in over 300 ms, moves for
 * duration ms, and fades out during the last 300 ms.
 */
fun slideRightHintAnimation(view:View?, fromX:Float, toX:Float, duration:Long, repeatCount:Int, delay:Long, endCallback:(()->Unit)?):AnimatorSet {
    //淡入
    val fadeIn: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0F, 1F).setDuration(300)
    //移动
    val moveObjAnimator: ObjectAnimator = ObjectAnimator.ofFloat(view, "translationX", fromX, toX).setDuration(duration)
    //淡出
    val fadeOut: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1F, 0F).setDuration(300)
    // The fade-out starts so that it finishes together with the move. For example, duration 1000
    // gives a fade-out from 700 to 1000 ms.
    fadeOut.startDelay = duration - 300
    val animatorSet = AnimatorSet()
    // The set's interpolator is applied to all three children, including both fades.
    animatorSet.interpolator = DecelerateInterpolator()
    animatorSet.playTogether(fadeIn, moveObjAnimator, fadeOut)

    animatorSet.addListener(object : Animator.AnimatorListener {
        // A cancel sends onAnimationCancel before onAnimationEnd, so this flag stops the restart.
        // onAnimationStart clears it again, which lets a later manual start loop once more.
        private var cancelled = false
        // This counter is never reset, so the repeat budget covers the whole life of the set.
        private var repeats = 0
        override fun onAnimationStart(animation: Animator) { cancelled = false }
        // Each time the hint finishes, the callback runs and the whole set is scheduled again
        // after the delay, repeatCount times more, or with a negative repeatCount until the set
        // is cancelled.
        override fun onAnimationEnd(animation: Animator) {
            endCallback?.invoke()
            // endCallback has already run at this point, so the callback fires on cancel and on
            // the final pass as well.
            if (cancelled) return
            // Traced with repeatCount 2: after each of the first two passes, repeats goes from 0
            // to 1 and then from 1 to 2, and the set restarts. After the third pass 2 >= 2
            // returns, giving three plays in all.
            if (repeatCount >= 0 && repeats++ >= repeatCount) return
            // restart the hint after the delay
            animatorSet.startDelay = delay
            animatorSet.start()
        }
        override fun onAnimationCancel(animation: Animator) { cancelled = true }
        override fun onAnimationRepeat(animation: Animator) {}
    })
    // The first pass also waits for the delay, so the first hint appears delay ms after the call.
    animatorSet.startDelay = delay
    animatorSet.start()
    return animatorSet
}

/**
 * Returns nothing, so the fixed 200 ms colour change cannot be cancelled. ArgbEvaluator blends
 * each ARGB channel separately, which gives a smooth colour shift; animating the raw Int would
 * not.
 */
fun backgroundAnimation(view: View?, fromColor: Int, toColor: Int) {
    view?.let {
        val backgroundObjAnimator: ObjectAnimator = ObjectAnimator.ofObject(view, "backgroundColor", ArgbEvaluator(), fromColor, toColor)
        backgroundObjAnimator.duration = 200
        backgroundObjAnimator.start()
    }
}

/*
 * 以上动画的扩展函数写法：view.fadeAnimation(...) 等同于 fadeAnimation(view, ...)
 */
@JvmName("fadeAnimationOf")
fun View?.fadeAnimation(fromAlpha: Float, toAlpha: Float, duration: Long, endCallback: (() -> Unit)?): ObjectAnimator? =
    fadeAnimation(this, fromAlpha, toAlpha, duration, endCallback)

@JvmName("fadeAnimationOf")
fun View?.fadeAnimation(fromAlpha: Float, toAlpha: Float, duration: Long, repeatCount: Int, repeatMode: Int = 1, endCallback: (() -> Unit)?): ObjectAnimator? =
    fadeAnimation(this, fromAlpha, toAlpha, duration, repeatCount, repeatMode, endCallback)

@JvmName("scaleAnimationOf")
fun View?.scaleAnimation(fromScale: Float, toScale: Float, duration: Long, repeatCount: Int, repeatMode: Int = 2, endCallback: (() -> Unit)?): AnimatorSet? =
    scaleAnimation(this, fromScale, toScale, duration, repeatCount, repeatMode, endCallback)

@JvmName("translateAnimationOf")
fun View?.translateAnimation(fromX: Float, toX: Float, fromY: Float, toY: Float, duration: Long, endCallback: (() -> Unit)?, timeInterpolator: TimeInterpolator = DecelerateInterpolator()): AnimatorSet? =
    translateAnimation(this, fromX, toX, fromY, toY, duration, endCallback, timeInterpolator)

@JvmName("rotationAnimationOf")
fun View?.rotationAnimation(duration: Long, endCallback: (() -> Unit)?): ObjectAnimator? =
    rotationAnimation(this, duration, endCallback)

@JvmName("backgroundAnimationOf")
fun View?.backgroundAnimation(fromColor: Int, toColor: Int) =
    backgroundAnimation(this, fromColor, toColor)

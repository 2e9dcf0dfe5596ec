/*
 * Runs one shared loading indicator. show() puts the reused toast layout into the given ViewGroup
 * with its text pulsing between full and 0.4 alpha. finish() fades the view out and then removes
 * it from its parent. Calling show() again moves the same view to the new parent and restarts the
 * pulse.
 */
package com.taltenia.GongMing.UI.Component

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation

class YYToastLoading private constructor() {
    private var contentView: LinearLayout? = null
    private var titleView: TextView? = null
    private var animator: ObjectAnimator? = null
    private var fadeOutAnimator: ObjectAnimator? = null

    companion object {
        val instance by lazy { YYToastLoading() }
        @JvmName("instanceOf") fun getInstance(): YYToastLoading = instance
    }

    private fun removeFromSuperView() {
        animator?.cancel()
        (contentView?.parent as? ViewGroup)?.removeView(contentView ?: return)
    }

    fun show(context: Context, text: String, viewGroup: ViewGroup) {
        if (contentView == null) {
            // The view is inflated once against the first parent with attachToRoot false, so it
            // carries that parent type's layout params, which later shows reuse.
            contentView = LayoutInflater.from(context).inflate(R.layout.ui_toast, viewGroup, false) as LinearLayout
        }
        titleView = contentView?.findViewById<View>(R.id.tv_toast_text) as TextView
        titleView?.text = text

        // Stops a pending fade-out from finish() and restores opacity, so a quick finish followed
        // by show still ends up visible.
        fadeOutAnimator?.cancel()
        fadeOutAnimator = null
        contentView?.alpha = 1F
        removeFromSuperView()
        viewGroup.addView(contentView)
        (contentView?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.bottomMargin = UIUtils.getDisplayHeight().div(6)
            contentView?.layoutParams = it
        }

        animator?.cancel()
        animator = titleView.fadeAnimation(1F, 0.4F, 800, repeatCount = ObjectAnimator.INFINITE, repeatMode = ObjectAnimator.REVERSE) {}
    }

    fun finish() {
        fadeOutAnimator = contentView.fadeAnimation(1F, 0F, 300) {
            removeFromSuperView()
        }
    }
}

/*
 * A translucent tip bar. showInView attaches it to a parent at wrap-content size and setTitle
 * fills its label. The close button or close() fades it out and then removes it from that parent.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.fadeAnimation

import org.jetbrains.anko.sdk25.coroutines.onClick

class YYTipsBar: FrameLayout {

    private var titleTextView: TextView? = null
    private var closeButton: ViewGroup? = null
    /**
     * Applied on creation and again in showInView, since close() leaves alpha at 0 and a reshown
     * bar would otherwise stay invisible.
     */
    val selfAlpha = 0.9F

    constructor(context: Context) : super(context) {
        this.initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        this.initView(context)
    }

    private fun initView(context: Context) {
        val view: View? = LayoutInflater.from(context).inflate(R.layout.ui_tips_bar, null)
        this.titleTextView = view?.findViewById(R.id.yy_tipsbar_title)
        this.closeButton = view?.findViewById(R.id.yy_tipsbar_close)
        this.closeButton?.onClick {
            close()
        }
        addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        alpha = selfAlpha
    }

    /**
     * If the bar has no parent when the fade ends, the cast yields null and nothing is removed.
     */
    fun close() {
        // Fades from selfAlpha to 0 over 200. The completion block detaches the bar from its
        // parent.
        fadeAnimation(this, selfAlpha, 0.0F, 200) {
            (this@YYTipsBar.parent as? ViewGroup)?.removeView(this@YYTipsBar)
        }
    }

    fun showInView(viewGroup : ViewGroup) {
        // addView throws if the bar still has a parent, so reshow it only after close() has
        // finished removing it.
        viewGroup.addView(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alpha = selfAlpha
    }

    fun setTitle(title : String?) {
        this.titleTextView?.text = title
    }

}

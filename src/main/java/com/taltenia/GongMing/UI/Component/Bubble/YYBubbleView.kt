/*
 * Shows a tappable speech-bubble view that inflates the bubble layout into itself once. Callers
 * can set its title text and the left margin of its lower triangle. show() makes it visible at
 * full opacity, while close() runs a fade, sets the view GONE and then calls onClose.
 */
package com.taltenia.GongMing.UI.Component.Bubble

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.fadeAnimation

class YYBubbleView : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    private var titleView: TextView? = null
    private var triangleViewUp: View? = null
    private var triangleViewDown: View? = null
    var onClose: (() -> Unit)? = null

    private fun commomInit(context: Context) {
        // This guard means the layout is inflated only once, so a second call never adds a second
        // copy of the bubble.
        if (titleView != null) return
        val view: View = LayoutInflater.from(context).inflate(R.layout.ui_bubbleview, null)
        titleView = view.findViewById(R.id.bubble_newtemp_tv)
        triangleViewUp = view.findViewById(R.id.bubble_triangle_up)
        triangleViewDown = view.findViewById(R.id.bubble_triangle_down)
        // A tap anywhere on the inflated content goes through close(), so the bubble dismisses
        // itself.
        view.setOnClickListener { close() }
        addView(view)
    }

    init {
        commomInit(context)
    }

    fun setTitleText(title: String) {
        titleView?.text = title
    }

    fun setTriangleMarginLeft(margin: Int) {
        val layoutParams = triangleViewDown?.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = margin
        triangleViewDown?.layoutParams = layoutParams
    }

    fun show() {
        alpha = 1F
        visibility = View.VISIBLE
    }

    fun close() {
        fadeAnimation(1F, 0F, 250) {
            visibility = View.GONE
            onClose?.invoke()
        }
    }
}

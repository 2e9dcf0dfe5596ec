/*
 * A small badge that shows either a dot or a "new" marker and sits next to a target view.
 * attachToView adds the badge, hidden, to the target's parent using the target's layout params, so
 * it takes the same position. Callers then toggle it with show and hide and can switch the style
 * with setNewStyle. setDotMargin changes the badge's own params, so it only has an effect after
 * attachToView has given the badge MarginLayoutParams.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.LayoutParamsUtils

/**
 * des:  小红点icon
 *
 */
class YYRedDotView : FrameLayout {

    var dotView: View? = null
    var newView: ViewGroup? = null
    constructor(context: Context) : super(context){
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet){
        commonInit(context)
    }

    private fun commonInit(context: Context) {
        // This guard stops a second call from inflating and adding a second copy of the layout.
        if (dotView != null ){
            return
        }
        val view = LayoutInflater.from(context).inflate(R.layout.ui_red_dot, null)
        dotView = view.findViewById(R.id.red_dot_view_dot)
        newView = view.findViewById(R.id.red_dot_new)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * After this call exactly one of the two markers is visible, as long as both ids were found in
     * the layout.
     */
    fun setNewStyle(isNewStyle: Boolean) {
        if (isNewStyle) {
            newView?.visibility = View.VISIBLE
            dotView?.visibility = View.GONE
        }else {
            newView?.visibility = View.GONE
            dotView?.visibility = View.VISIBLE
        }
    }

    /**
     * This returns silently when the badge is unattached or its params have no margins. Example:
     * with rightMargin 10 and margin 4, rightMargin becomes 14. With rightMargin 0 and width 40,
     * width becomes 36. With height 40 and marginTop 6, height becomes 34.
     */
    fun setDotMargin(margin: Int, marginTop: Int) {
        if (this.layoutParams !is MarginLayoutParams) {
            return
        }
        val layoutParams = this.layoutParams as MarginLayoutParams

        if (layoutParams.rightMargin > 0) {
            layoutParams.rightMargin = layoutParams.rightMargin + margin
        }else {
            layoutParams.width = layoutParams.width - margin
        }
        layoutParams.height = layoutParams.height -marginTop
        // Assigning the params back makes the view take the changed values.
        this.layoutParams = layoutParams;
    }

    fun attachToView(view: View?) {
        if (view == null) return
        // A badge that is already attached keeps its first target, so this call cannot move it to
        // another view.
        if (parent != null) return //已经attach
        val parent = view.parent
        if (parent is ViewGroup) {
            // The badge starts hidden, so the caller must call show() after attaching it.
            hide()
            var newParams: ViewGroup.LayoutParams ?= null
            val oldParams = view.layoutParams
            // Margin params, RelativeLayout ones among them, are copied so the dot keeps the same
            // rules and position as the target, and setDotMargin leaves the target's own params
            // alone. Any other params object is used as-is and shared with the target view.
            if (oldParams is MarginLayoutParams) {
                newParams = LayoutParamsUtils.copy(oldParams)
            }else {
                newParams = oldParams
            }
            // The badge is added after the target's siblings, so it is drawn above the target.
            parent.addView(this, newParams)
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    fun show() {
        visibility = View.VISIBLE
    }

    // 是否正在显示中
    fun isShowing(): Boolean {
        // Both INVISIBLE and GONE count as not showing.
        return visibility == View.VISIBLE
    }

}

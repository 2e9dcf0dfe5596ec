/*
 * A title cell for a navigation bar, built as a LinearLayout. The constructor inflates the
 * ui_nav_titleitem layout into it and keeps its text view in titleTv. showRedDot creates a red dot
 * on first use, attaches it to that text view, and afterwards only shows or hides the same dot.
 */
package com.taltenia.GongMing.UI.base

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.JHFontTextView
import com.taltenia.GongMing.UI.Component.YYRedDotView
import com.taltenia.GongMing.Utils.UIUtils

class YYTitleItem: LinearLayout{

    public var titleTv: JHFontTextView ?= null
    public var redDot: YYRedDotView ?= null

    constructor(context: Context) : super(context) {
        commonInit(context)
    }

    fun commonInit(context: Context){
        // Inflating with attachToRoot false and then calling addView lets this view's layout
        // params be applied to the inflated content before it is added.
        var contentView = LayoutInflater.from(context).inflate(R.layout.ui_nav_titleitem,this,false)
        addView(contentView)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        titleTv = contentView.findViewById(R.id.nav_titleitem_tv)
    }

    public fun showRedDot(show: Boolean){
        if(show){
            // The dot is created once and reused, so repeated calls with true never stack extra
            // dots.
            if(redDot == null){
                redDot = YYRedDotView(UIUtils.getContext())
                redDot?.attachToView(titleTv)
                val lp = LinearLayout.LayoutParams(UIUtils.dip2Px(10),UIUtils.dip2Px(10))
                // The negative margins move the 10dp dot 12dp left and 4dp up from where it would
                // otherwise sit.
                lp.leftMargin = UIUtils.dip2Px(-12)
                lp.topMargin = UIUtils.dip2Px(-4)
                redDot?.layoutParams = lp
            }
            redDot?.show()
        }else{
            // If the dot was never created, the safe call makes hiding a no-op.
            redDot?.hide()
        }
    }

}

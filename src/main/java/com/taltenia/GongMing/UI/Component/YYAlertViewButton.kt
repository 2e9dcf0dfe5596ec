/*
 * Provides one alert button: a frame that inflates a layout holding a single title text view,
 * which YYAlertView fills with a label and may restyle as bold.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

class YYAlertViewButton : FrameLayout {
    var titleView: TextView? = null

    constructor(context: Context) : super(context) {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit(context)
    }

    fun commonInit(context: Context) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.ui_yy_alert_buttonview, this, false)
        addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        titleView = contentView.findViewById(R.id.yy_alert_button_title)
    }

    /**
     * The current text is rebuilt, so call this after the label is set; it also resets the color
     * to gray, replacing any earlier color.
     */
    fun setBoldStyle() {
        titleView?.text = YYSpanUtils.getMidBoldString(titleView?.text?.toString(), UIUtils.getColor(R.color.basicGray))
    }
}

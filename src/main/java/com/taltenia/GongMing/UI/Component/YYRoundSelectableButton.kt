/*
 * Builds a round button from an inflated layout holding a label and an icon, and restyles it on
 * selection. Unselected, it uses a night or day background and gray text and icon. Selected, it
 * uses a selected background and blue text and icon. setSelectedStyle records the flag and then
 * reapplies the stored icon through setImageResource, which picks the tint from that flag. So the
 * icon ends up correctly tinted whether the icon or the selection is set first.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

/**
 * 说明：<p/>圆形带图标的Button，单击以选择样式变色
 */
class YYRoundSelectableButton : FrameLayout{

    var textView: TextView? = null
    var imageView: ImageView? = null
    var view:View? = null
    /**
     * Read by setImageResource to choose the icon tint; only setSelectedStyle changes it.
     */
    var hasSelected = false
    /**
     * Kept so setSelectedStyle can re-tint the icon; while it is null, selection changes leave the
     * icon alone.
     */
    var imageRes:Int? = null


    constructor(context: Context) : super(context) {
        initView(context)
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflated without a parent, so its size comes only from the layout params passed to
        // addView below.
        view = LayoutInflater.from(context).inflate(R.layout.ui_round_selectable_button, null)
        textView = view?.findViewById(R.id.rsbutton_textview) as TextView?
        imageView = view?.findViewById(R.id.rsbutton_imageview) as ImageView?

        textView?.setTextColor(UIUtils.getColor(R.color.basicGray))
        // Night mode is read once here, so the background only follows a later mode change when
        // setSelectedStyle(false) runs.
        if(YanNightModeManager.isNight()) {
            view?.setBackgroundResource(R.drawable.bg_widget_imgbutton_night)
        }else{
            view?.setBackgroundResource(R.drawable.bg_widget_imgbutton)
        }
        // The dimension is returned in pixels as a Float and is truncated to Int.
        val height: Int = context.resources.getDimension(R.dimen.st_round_sbutton_height).toInt()
        addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
    }
    fun setImageResource(res:Int){
        imageRes = res
        imageView?.setImageResource(res)
        // Tinting follows hasSelected, so a new icon set while selected is tinted blue straight
        // away.
        if(hasSelected){
            imageView?.setColorFilter(UIUtils.getColor(R.color.basicBlue))
        }else{
            imageView?.setColorFilter(UIUtils.getColor(R.color.basicGray))
        }
    }

    fun setText(string: String){
        textView?.text = string
    }

    fun setSelectedStyle(selected:Boolean){
        // Stored before the branches because the setImageResource calls below read it to pick the
        // tint.
        hasSelected = selected
        if(selected){
            view?.setBackgroundResource(R.drawable.bg_widget_imgbutton_selected)
            textView?.setTextColor(UIUtils.getColor(R.color.basicBlue))
            imageRes?.let { setImageResource(it) }
        }else{
            if(YanNightModeManager.isNight()) {
                view?.setBackgroundResource(R.drawable.bg_widget_imgbutton_night)
            }else{
                view?.setBackgroundResource(R.drawable.bg_widget_imgbutton)
            }
            textView?.setTextColor(UIUtils.getColor(R.color.basicGray))
            imageRes?.let { setImageResource(it) }
        }
    }
}

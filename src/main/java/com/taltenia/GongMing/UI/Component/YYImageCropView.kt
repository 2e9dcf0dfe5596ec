/*
 * Full-size crop-picker overlay. Both constructors inflate the same layout, keep its crop view,
 * top text, button row and buttons, wire cancel to hide, and dim the content with NightImageAlpha.
 * The done button is only exposed for callers to wire. hide and show fade the whole view over 150
 * ms, and a flag plus a generation counter make sure only the latest hide, not overtaken by show,
 * leaves the view INVISIBLE.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.scissors.CropView

import org.jetbrains.anko.sdk25.coroutines.onClick

class YYImageCropView : FrameLayout {
    constructor(context: Context) : super(context) {
        val layoutInflater = LayoutInflater.from(context)
        val topView = layoutInflater.inflate(R.layout.ui_crop_pick_view, null)
        addView(topView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        cropView = topView.findViewById(R.id.crop_view)
        topTv = topView.findViewById(R.id.crop_view_top_text)
        bottomButtonWrap = topView.findViewById(R.id.crop_view_button_wrap)
        doneButton = topView.findViewById(R.id.yy_cropvie_done_buttonn)
        cancelButton = topView.findViewById(R.id.yy_cropview_cancel_button)

        cancelButton?.onClick {
            hide()
        }

        cropView?.alpha = NightImageAlpha()

        topTv?.alpha = NightImageAlpha()

        bottomButtonWrap?.alpha = NightImageAlpha()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val layoutInflater = LayoutInflater.from(context)
        val topView = layoutInflater.inflate(R.layout.ui_crop_pick_view, null)
        addView(topView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        cropView = topView.findViewById(R.id.crop_view)
        topTv = topView.findViewById(R.id.crop_view_top_text)
        bottomButtonWrap = topView.findViewById(R.id.crop_view_button_wrap)
        doneButton = topView.findViewById(R.id.yy_cropvie_done_buttonn)
        cancelButton = topView.findViewById(R.id.yy_cropview_cancel_button)

        cancelButton?.onClick {
            hide()
        }

        cropView?.alpha = NightImageAlpha()

        topTv?.alpha = NightImageAlpha()

        bottomButtonWrap?.alpha = NightImageAlpha()
    }

    /**
     * Property initializers run after the super call but before each secondary constructor's body,
     * so these null defaults do not wipe the views found there.
     */
    var cropView : CropView? = null

    var topTv: TextView? = null

    var bottomButtonWrap: ViewGroup? = null

    var doneButton : ViewGroup? = null

    var cancelButton : ViewGroup? = null

    private var hiding = false

    /**
     * Counts hide calls. Calling hide twice gives generations 1 and 2, so the first fade's end
     * sees 1 != 2 and leaves visibility alone.
     */
    private var hideGeneration = 0

    fun hide() {
        hiding = true
        val generation = ++hideGeneration
        fadeAnimation(this , 1f , 0f , 150 , endCallback =  {
            if (hiding && generation == hideGeneration) {
                hiding = false
                visibility = View.INVISIBLE
            }
        })
    }

    fun show() {
        // While already visible this is a no-op, except during hide's fade-out, which is
        // superseded so that its end no longer sets the view INVISIBLE.
        if(visibility != View.VISIBLE || hiding) {
            hiding = false
            this.visibility = View.VISIBLE
            // Starts from transparent even when interrupting a partial hide fade, and the end
            // callback pins alpha at 1.
            alpha = 0f
            fadeAnimation(this , 0f , 1f , 150, endCallback = { this.alpha = 1f })
        }
    }
}

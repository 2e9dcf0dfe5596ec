/*
 * A FrameLayout that inflates a card layout holding a rounded background image, a content text and
 * a source text. It is sized to the screen's shorter side. Construction inflates the child, caches
 * its subviews and applies the stored text size. Callers then set the child's width and height,
 * fill in the text and image, and can render it off screen, as getBgRoundBgImage does. Text size
 * comes from a seek-bar value saved through SPUtils and converted by YanWidgetProvider.
 */
package com.taltenia.GongMing.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.RoundImageView
import com.taltenia.GongMing.Utils.SPUtils

class WidgetBgView : FrameLayout {

    var view: ViewGroup? = null
    var rectView: ViewGroup? = null
    var bgImageView: RoundImageView? = null
    var contentTextView: TextView? = null
    var fromTextView: TextView? = null
    var contentPanel: ViewGroup? = null
    var isWidgetCropView = false

    constructor(context: Context) : super(context) {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit(context)
    }

    /**
     * Inflates with no parent, so the child's layout params come only from the params passed to
     * addView below.
     */
    private fun commonInit(context: Context) {
        view = LayoutInflater.from(context).inflate(R.layout.ui_today_widget_bgview, null) as ViewGroup
        rectView = view?.findViewById(R.id.yy_today_rect) as ViewGroup?
        bgImageView = view?.findViewById(R.id.yy_today_bg_image) as RoundImageView?
        contentTextView = view?.findViewById(R.id.yy_today_content) as TextView?
        fromTextView = view?.findViewById(R.id.yy_today_from) as TextView?
        contentPanel = view?.findViewById(R.id.yy_today_wrap_panel) as ViewGroup?

        val displayMetrics = context.applicationContext.resources.displayMetrics
        // Using the shorter side keeps the width the same in portrait and landscape. On a
        // 1080x2340 screen the child starts 1080 px wide with its height wrapping the content.
        val sc = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val lc = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val lp = ViewGroup.LayoutParams(sc, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(view, lp)

        updateBgAlpha()
        updateTextSize()
    }

    fun updateBgAlpha() {
        val barValue = SPUtils.getInstance(context).getInt(YanWidgetProvider.SPKEY_WIDBGALPHA, YanWidgetProvider.barValueFromBgAlpha(YanWidgetProvider.defaultBgAlpha))
        val bgAlpha = YanWidgetProvider.bgAlphaFromSeekBarValue(barValue)
    }

    /**
     * Reads the saved seek-bar value, defaulting to the bar value that matches the default content
     * size. It then sets both texts in dp, with the source text's size derived from the same bar
     * value.
     */
    fun updateTextSize() {
        val barValue = SPUtils.getInstance(context).getInt(YanWidgetProvider.SPKEY_WIDTEXTSIZE, YanWidgetProvider.barValueFromContentSize(YanWidgetProvider.defaultContentTextSize))
        val changeSize = YanWidgetProvider.contentSizeFromSeekBarValue(barValue)
        contentTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, changeSize)
        fromTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, YanWidgetProvider.fromSizeFromSeekBarValue(barValue))
    }

    /**
     * Edits the params attached by addView in commonInit and reassigns them, so the new width
     * takes effect on the next layout pass.
     */
    fun setWidgetWidth(w: Int) {
        var lp = view?.layoutParams
        lp?.width = w
        view?.layoutParams = lp
    }

    fun setWidgetHeight(h: Int) {
        var lp = view?.layoutParams
        lp?.height = h
        view?.layoutParams = lp
    }

    /**
     * Limits only the background image, not the whole card.
     */
    fun setWidgetMaxHeight(h: Int) {
        bgImageView?.setMaxHeight(h)
    }

    /**
     * The Bitmap and Drawable overloads fill the same views; a null image clears the background
     * image.
     */
    fun fillData(content: String?, from: String?, bgImage: Bitmap?) {
        contentTextView?.text = content
        fromTextView?.text = from
        bgImageView?.setImageBitmap(bgImage)
    }

    fun fillData(content: String?, from: String?, drawable: Drawable?) {
        contentTextView?.text = content
        fromTextView?.text = from
        bgImageView?.setImageDrawable(drawable)
    }
}

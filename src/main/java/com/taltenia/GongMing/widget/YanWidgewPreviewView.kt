/*
 * Shows a scaled preview of a home-screen widget: it inflates a fixed layout once, keeps
 * references to its child views, and restyles them on request. updateBgTheme chooses which
 * background layer is visible and sets the text and top-bar icon colours. updateBgAlpha and
 * fixWidgetBgAlpha set the opacity of the solid-colour layer. The remaining setters change text,
 * text size, width and image height. curColorPattern is shared state: updateBgTheme stores it and
 * fixWidgetBgAlpha reads it, so the alpha cap depends on the last theme applied.
 */
package com.taltenia.GongMing.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.taltenia.GongMing.Beans.YanColorPattern
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.RoundImageView
import com.taltenia.GongMing.Utils.UIUtils

class YanWidgewPreviewView: FrameLayout {
	var view: ViewGroup? = null
	var rectView: ViewGroup? = null
	var bgImageView: RoundImageView? = null
	var contentTextView: TextView? = null
	var fromTextView: TextView? = null
	var contentPanel: ViewGroup? = null
	var lightBgView: ImageView? = null
	var settingImageView: ImageView? = null
	var refreshImageView: ImageView? = null
	var bgMask: View? = null
	var nameAndLabelImageView: ImageView? = null

	constructor(context: Context): super(context) {
		commonInit(context)
	}

	constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
		commonInit(context)
	}

	var defaultAutoBgMipId = R.mipmap.today_preview_bg1;
	var isWidgetCropView = false
	private fun commonInit(context: Context) {
		val inflater = LayoutInflater.from(context)
		// Inflated with a null parent, so the root gets no layout params from the XML; addView
		// below supplies them and setWidgetWidth later replaces the width.
		view = inflater.inflate(R.layout.ui_today_widget_preview_window, null) as ViewGroup?
		rectView = view?.findViewById(R.id.yy_today_rect)
		bgImageView = view?.findViewById(R.id.yy_today_bg_image)
		contentTextView  = view?.findViewById(R.id.yy_today_content)
		fromTextView = view?.findViewById(R.id.yy_today_from)
		contentPanel = view?.findViewById(R.id.yy_today_wrap_panel)
		lightBgView =  view?.findViewById(R.id.yy_today_bg_light)
		nameAndLabelImageView = view?.findViewById(R.id.yy_today_label)
		settingImageView = view?.findViewById(R.id.yy_today_theme)
		refreshImageView = view?.findViewById(R.id.yy_today_refresh)
		bgMask = view?.findViewById(R.id.yy_today_bg_mask)
		val applicationContext = context.applicationContext
		val resources = applicationContext.resources
		val dm = resources.displayMetrics
		// Taking the shorter side keeps the preview width the same in either orientation; for
		// example, 1080x2340 and 2340x1080 both give 1080.
		val w_screen = Math.min(dm.widthPixels, dm.heightPixels)
		val h_screen = Math.max(dm.widthPixels, dm.heightPixels)
		val params = ViewGroup.LayoutParams(w_screen, ViewGroup.LayoutParams.WRAP_CONTENT)
		addView(view, params)
	}






	/**
	 * Alpha only affects the solid-colour layer and then passes through the cap; with the
	 * all-white pattern, 200 ends at 70 while 50 stays 50.
	 */
	fun updateBgAlpha(alpha: Int) {
		lightBgView?.imageAlpha = alpha
		fixWidgetBgAlpha()
	}




	var curColorPattern: YanColorPattern? = null
	fun updateBgTheme(curTheme: Int, bgImage: Bitmap?,
	                  colorPattern: YanColorPattern?) {
		// Text and tint are reset to white first, so the Bg theme, the default theme or a null
		// pattern never keep the colours of an earlier pattern.
		contentTextView?.setTextColor(Color.WHITE)
		fromTextView?.setTextColor(Color.WHITE)
		var topBarTint = Color.WHITE
		curColorPattern = colorPattern
		// Pure shows the tintable light layer, Bg shows the given bitmap under its mask, and any
		// other value falls back to the defaultAutoBgMipId drawable.
		if (curTheme == YanWidgetProvider.theme_Pure) {
			lightBgView?.visibility = View.VISIBLE
			bgImageView?.visibility = View.INVISIBLE
			bgMask?.visibility = View.INVISIBLE
			if (colorPattern != null) {

				lightBgView?.setColorFilter(colorPattern.bgColor)
				contentTextView?.setTextColor(colorPattern.textColor)
				fromTextView?.setTextColor(colorPattern.textColor)
				topBarTint = colorPattern.textColor
			}
		} else if (curTheme == YanWidgetProvider.theme_Bg) {
			lightBgView?. visibility = View.INVISIBLE
			bgImageView?. visibility = View.VISIBLE
			bgMask?. visibility = View.VISIBLE
			bgImageView?.setImageBitmap(bgImage)
		} else {
			lightBgView?.visibility = View.INVISIBLE
			bgImageView?.visibility = View.VISIBLE
			bgMask?. visibility = View.VISIBLE
			val defaultBg = UIUtils.getDrawable(defaultAutoBgMipId)
			bgImageView?.setImageDrawable(defaultBg)
		}

		tintTopBar(topBarTint)
		// Runs after the visibility changes because the cap only applies while the light layer is
		// visible.
		fixWidgetBgAlpha()
	}

	private fun tintTopBar(color: Int) {
		nameAndLabelImageView?.setColorFilter(color)
		settingImageView?.setColorFilter(color)
		refreshImageView?.setColorFilter(color)
	}


	fun fixWidgetBgAlpha(){
		if (lightBgView?.visibility == View.VISIBLE) {
			if (curColorPattern != null) {
				// A null pattern or colorStr compares unequal, so the alpha is left unchanged.
				if (curColorPattern?.colorStr.equals("#ffffff,#ffffff")) {
					// 纯白背景时透明度最高为 70
					if ((lightBgView?.imageAlpha ?: 0) > 70) {
						lightBgView?.imageAlpha = 70
					}
				}
			}
		}
	}

	fun updateTextSize(barValue: Int) {
		// One seek-bar value gives two separate sizes, for the content text and the source text,
		// and both are applied in dip.
		var textSize = YanWidgetProvider.contentSizeFromSeekBarValue(barValue)
		contentTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
		var textSize2 = YanWidgetProvider.fromSizeFromSeekBarValue(barValue)
		fromTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize2)
	}

	fun setWidgetWidth(w: Int) {
		// Reassigning the params, not just mutating them, makes the view lay out again at the new
		// width; nothing happens if view is null.
		var layoutParams = view?.layoutParams
		layoutParams?.width = w
		view?.layoutParams = layoutParams
	}

	fun setWidgetMaxHeight(h: Int) {
		bgImageView?.setMaxHeight(h)
	}



	/**
	 * A null argument leaves that TextView empty.
	 */
	fun fillData(content: String?, from: String?) {
		contentTextView?.text = content
		fromTextView?.text = from
	}
}

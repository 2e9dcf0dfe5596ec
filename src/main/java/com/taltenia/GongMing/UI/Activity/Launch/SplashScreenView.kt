/*
 * Builds a full-screen splash view from a layout, holds its image, skip buttons, ad container and
 * bottom bar, and loads the splash image with Glide. Callers either call showInView, which
 * attaches the view to a parent and loads the item's imageSavePath, or call showAdItem, which
 * swaps the image without reattaching. loadWebImage loads imageurl from whichever item was stored
 * last, so one of those two calls must come first.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.R
import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.GlideRequest
import bramenix.kyle.library_third.GlideRequests

class SplashScreenView : FrameLayout {

    /**
     * Holds milliseconds once commonInit runs, and is null only before then.
     */
    var defaultShowTime: Int? = null
    var bottomWrapper: ViewGroup? = null
    var adContainer: ViewGroup? = null
    var imageView: ImageView?=null
    var jumpButton: TextView? = null
    var vipJumpButton: TextView? = null
    var splashItem: SplashItem? = null

    constructor(context: Context) : super(context) {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit(context)
    }

    private fun commonInit(context: Context) {
        // configured show time is in seconds; stored in milliseconds
        defaultShowTime = CMDManager.getSharedInstance().integerValueForCMD("CMD_SplashShowTime", 4)
        // With no configured value, the fallback 4 becomes 4000.
        defaultShowTime = defaultShowTime!! * 1000
        // Inflating with a null root drops the layout's own root params, so addView below supplies
        // match-parent params instead.
        val view = LayoutInflater.from(context).inflate(R.layout.ui_splashscreen, null)
        imageView = view.findViewById<ImageView>(R.id.splash_imageview)
        jumpButton = view.findViewById<TextView>(R.id.splash_jump_textview)
        adContainer = view.findViewById<ViewGroup>(R.id.splashContentWrapper)
        bottomWrapper = view.findViewById<ViewGroup>(R.id.splash_bottom_wrapper)
        vipJumpButton = view.findViewById<TextView>(R.id.splash_vip_jump)
        addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun showInView(viewGroup: ViewGroup, splashItem: SplashItem) {
        this.splashItem = splashItem
        viewGroup.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val request: GlideRequest<Drawable> = GlideApp.with(this).load(splashItem.imageSavePath)
        // Throws if the layout has no splash_imageview.
        request.into(imageView!!)
    }

    fun showAdItem(splashItem: SplashItem) {
        this.splashItem = splashItem
        val request: GlideRequest<Drawable> = GlideApp.with(this).load(splashItem.imageSavePath)
        request.into(imageView!!)
    }

    fun loadWebImage() {
        val requests: GlideRequests = GlideApp.with(this)
        // If splashItem was never set, Glide receives a null model.
        val request: GlideRequest<Drawable> = requests.load(splashItem?.imageurl)
        request.into(imageView!!)
    }

    fun hideJumpButton() {
        // GONE frees the button's space, unlike INVISIBLE.
        jumpButton?.visibility = View.GONE
    }

    fun adContainerView(): ViewGroup {
        return adContainer!!
    }

    fun showBottomBar(show: Boolean) {
        // INVISIBLE hides the bar but keeps its space, so the content above does not resize.
        bottomWrapper?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    fun setContentAreaTransparent() {
        // Color 0 is fully transparent in ARGB.
        adContainer?.setBackgroundColor(0)
    }

    fun showVipJumpButton() {
        vipJumpButton?.visibility = View.VISIBLE
    }
}

/*
 * Shows a dismissible hint box over a container: the inflated layout fills this view, and its box
 * holds text, an action button and an optional image. showInView attaches the view to a container
 * and slides the box up 40dp while fading it in over 250 ms. The button calls close, which
 * reverses both animations and detaches the view when they end. refreshSkin, also run at
 * construction, picks the day or night shadow background and the text colors. An image slide
 * animation started by showImageSlideAni is kept in slideAnimationSet so close can cancel it after
 * the exit animation.
 */
package com.taltenia.GongMing.UI.Component

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.slideRightHintAnimation
import com.taltenia.GongMing.Utils.translateAnimation

import org.jetbrains.anko.textColor

class YYFloatHint : FrameLayout , SkinInterface{

    private var panelView : ViewGroup ? = null

    private var boxView : ViewGroup ? = null

    private var textView : TextView ? = null

    private var button : TextView ? = null

    private var imageView : ImageView ? = null

    /**
     * Set only by showImageSlideAni; close cancels it in its exit end callback, after the view has
     * been detached.
     */
    var slideAnimationSet : AnimatorSet ? = null

    var onClose : (() -> Unit) ? = null
    /**
     * The property already generates a JVM setter named setOnClose that takes the same function
     * type, so this function is renamed to avoid a signature clash.
     */
    @JvmName("onCloseOf") fun setOnClose(block: (() -> Unit)?) { onClose = block }

    constructor(context: Context) : super(context) {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit(context)
    }

    private fun commonInit(context: Context) {
        val layoutInflator = LayoutInflater.from(context)

        // Inflated without a parent and then added below with MATCH_PARENT params, so the whole
        // panel covers this view.
        panelView = layoutInflator.inflate(R.layout.ui_float_hint, null) as ViewGroup

        boxView = panelView?.findViewById(R.id.float_hint_panel) as ViewGroup?

        textView = panelView?.findViewById(R.id.float_hint_textview) as TextView?

        button = panelView?.findViewById(R.id.float_hint_button) as TextView?

        imageView = panelView?.findViewById(R.id.float_hint_imageview) as ImageView?

        UIUtils.expandTouchArea(button , UIUtils.dip2Px(20))

        addView(panelView , ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT))

        panelView?.isEnabled = false

        // swallow taps on the box so they don't fall through
        boxView?.setOnClickListener {  }

        button?.setOnClickListener {
            this.close()
        }

        // Width is compared in dp. A 1080 px screen at density 3 is 360 dp and keeps the layout's
        // own width, while screens wider than 500 dp fix the box at 500 dp.
        if(UIUtils.px2dip(UIUtils.screenWidth) > 500) { //平板
            val params = boxView?.layoutParams
            params?.width = UIUtils.dip2Px(500)
            boxView?.layoutParams = params
        }


        refreshSkin()
    }

    override fun refreshSkin() {
        boxView?.setBackgroundResource( if(YanNightModeManager.isNight()) R.mipmap.shadow_float_hint_night_3x  else R.mipmap.shadow_float_hint_3x )
        textView?.textColor = UIUtils.getColor(R.color.basicGray)
        button?.textColor = UIUtils.getColor(R.color.basicBlue)
    }

    fun setBottomMargin(margin : Int) {
        val params = boxView?.layoutParams as MarginLayoutParams
        params?.bottomMargin = margin
    }

    fun showImageView(drawable : Drawable? , width : Int , height : Int) {
        var params = imageView?.layoutParams
        params?.width = width
        params?.height = height
        imageView?.setImageDrawable(drawable)
        imageView?.visibility = View.VISIBLE
    }

    fun showImageSlideAni() {
        slideAnimationSet = slideRightHintAnimation(imageView , UIUtils.sp2px(-20).toFloat() , UIUtils.sp2px(20).toFloat() , 1200L , -1 , 800L) {}
    }

    /**
     * Detaching first lets one instance be moved between containers, since addView throws if the
     * child already has a parent.
     */
    fun showInView(viewGroup: ViewGroup , text : String? , buttonText : String = "知道了") {
        if(parent != null) {
            (parent as ViewGroup).removeView(this)
        }

        textView?.text = text
        button?.text = buttonText

        viewGroup.addView(this, ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT)
        fadeAnimation(boxView , 0f , 1f , 250 , null)
        translateAnimation(boxView , 0f, 0f, UIUtils.dip2Px(40).toFloat(), 0f, 250 , null)
    }

    fun close() {
        fadeAnimation(this.boxView , 1f , 0f , 250 , null)
        translateAnimation(this.boxView , 0f , 0f, 0f , UIUtils.dip2Px(40).toFloat() , 250 , endCallback = {
            if(this.parent != null) {
                (this.parent as ViewGroup).removeView(this@YYFloatHint)
            }
            slideAnimationSet?.cancel()
        })
        // Runs right away, while the 250 ms exit animation is still playing and the view is still
        // attached.
        onClose?.invoke()
    }
}

/*
 * A modal payment alert made of a dimmed background and a card. The constructor hides both and
 * offsets the card. showInView then attaches the alert to a host, sets the title and plays a 250
 * ms fade-in while the card slides up 40dp into place. close plays the same animations in reverse
 * and detaches the view once the slide ends. Tapping the background also calls close.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYSpanUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.translateAnimation

import kotlinx.android.synthetic.main.ui_pay_alert_view.view.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class YYPayAlertView : FrameLayout {

    var bgView : ViewGroup? = null
    var cardView : ViewGroup ? = null

    var wechatButton: ViewGroup ?= null
    var alipayButton: ViewGroup ?= null
    var titleTv   :TextView ?= null


    constructor(context: Context) : super(context)
    {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    {
        commonInit(context)
    }

    fun commonInit(context: Context)
    {
        // Inflating with attachToRoot false and then calling addView with -1, -1 (MATCH_PARENT)
        // makes the inflated root fill this FrameLayout whatever the XML root declares.
        val rootView = LayoutInflater.from(context).inflate(R.layout.ui_pay_alert_view, this, false)
        addView(rootView, -1, -1)

        bgView = rootView.yy_pay_alert_bg
        cardView = rootView.yy_pay_alert_card

        wechatButton = rootView.pay_alert_wechat_wrap
        alipayButton = rootView.pay_alert_alipay_wrap

        CMDManager.getSharedInstance().stringValueForCMD("CMD_PayButtonOrder", "1 2")

        // The night or day card drawable is picked once, at construction, so a later change of
        // night mode does not restyle an alert that already exists.
        cardView?.setBackgroundResource(if (YanNightModeManager.isNight())  R.drawable.bg_alert_card_view_night else R.drawable.bg_alert_card_view)
        titleTv = rootView.pay_alert_title

        // These start values match the from-values used in show(): alpha 0 and 40dp down. Without
        // them the card would appear at full opacity for a frame before the animation began.
        bgView?.alpha = 0f
        cardView?.alpha = 0f
        cardView?.translationY = UIUtils.dip2Px(40).toFloat()

        // Tapping the dimmed background dismisses the alert
        bgView?.onClick {
            close()
        }

    }

    fun showInView(viewGroup: ViewGroup, title: String?)
    {
        // A View can have only one parent, and addView would throw if the alert were still
        // attached somewhere. Any earlier host is therefore left first, which lets one instance be
        // shown again in another container.
        if (this.parent != null)
        {
            (this.parent as ViewGroup).removeView(this)
        }

        viewGroup.addView(this, -1, -1)
        titleTv?.text = YYSpanUtils.getMidBoldString(title, UIUtils.getColor(R.color.basicGray))
        show()
    }

    private fun show()
    {
        fadeAnimation(bgView, 0f, 1f, 250, null)
        fadeAnimation(cardView, 0f, 1f, 250, null)
        translateAnimation(cardView, 0f, 0f, UIUtils.dip2Px(40).toFloat(), 0f, 250, null)
    }

    fun close()
    {
        fadeAnimation(bgView, 1f, 0f, 250, null)
        fadeAnimation(cardView, 1f, 0f, 250, null)
        // Removal waits for the end callback of the slide so the fade-out stays visible. The
        // parent check skips removal if the view has already been detached.
        translateAnimation(cardView, 0f, 0f, 0f, UIUtils.dip2Px(40).toFloat(), 250, endCallback = {
            if (this.parent != null)
            {
                (this.parent as ViewGroup).removeView(this)
            }
        })
    }

}

/*
 * Handles the result of the order check that runs after a WeChat payment, and is invoked as a
 * (message, success) callback. On success it clears curYanOrderId, redraws the user panel, posts
 * VipInfoChangedEvent and forces a widget refresh. On failure it opens an alert whose button taps
 * go through WXPayAlertClickListener back to requestVipInfoAfterWXPay.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.content.Context
import com.taltenia.GongMing.Beans.VipInfoChangedEvent
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.widget.forceRefreshWidget
import org.greenrobot.eventbus.EventBus
import bramenix.kyle.library_third.context.ContextUtils

internal class WXPayResultHandler(val fragment: VipCenterFragment) : (String, Boolean) -> Unit {
    override fun invoke(payMsg: String, isPaySuccess: Boolean) {
        if (isPaySuccess) {
            //已成功支付 重新请求一次会员页面的数据
            fragment.curYanOrderId = null
            fragment.refillUserInfo()
            //发通知，以便别的界面也刷新一下会员状态
            val event = VipInfoChangedEvent(1)
            EventBus.getDefault().post(event)
            forceRefreshWidget(ContextUtils.getAppContext(),true)
        } else {
            val context: Context = UIUtils.getContext()
            val view = YYAlertView(context)
            view.setOnClickAlertButtonAtIndex(WXPayAlertClickListener(this))
            view.showInView(fragment!!.rootView!!, "刷新会员状态失败", "已购买成功。会员状态刷新失败，请关闭App再进入会员中心。", "取消", "重试")
        }
        // Runs on both outcomes, hiding the overlay shown when payment started.
        fragment.showDotloading(false, null)
    }
}

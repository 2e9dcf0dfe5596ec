/*
 * Handles the result of the VIP status check that runs after an Alipay payment, and is invoked as
 * a (message, success) callback. On success it clears the fragment's pending order id, redraws the
 * user panel, posts a VipInfoChangedEvent and refreshes the home-screen widget. On failure it
 * shows a two-button alert whose taps go to VipInfoAfterAliPayAlertListener.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import com.taltenia.GongMing.Beans.VipInfoChangedEvent
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.widget.forceRefreshWidget
import org.greenrobot.eventbus.EventBus
import bramenix.kyle.library_third.context.ContextUtils

internal class AliPayResultHandler(val fragment: VipCenterFragment) : (String, Boolean) -> Unit {
    override fun invoke(payMsg: String, isPaySuccess: Boolean) {
        if (isPaySuccess) {
            //已成功支付 重新请求一次会员页面的数据
            fragment.curYanOrderId = null
            fragment.refillUserInfo()
            //发通知，以便别的界面也刷新一下会员状态
            val event = VipInfoChangedEvent(1)
            EventBus.getDefault().post(event)
            forceRefreshWidget(ContextUtils.getAppContext(), true)
        } else {
            //已购买成功 但会员状态没有刷新成功 提示用户重启应用，或者重试
            val context = UIUtils.getContext()
            val view = YYAlertView(context)
            view.setOnClickAlertButtonAtIndex(VipInfoAfterAliPayAlertListener(fragment))
            view.showInView(fragment!!.rootView!!, "刷新会员状态失败", "已购买成功。会员状态刷新失败，请关闭App再进入会员中心。", "取消", "重试")
        }
        // Both branches reach this line, so the loading overlay that onClickAliPay opened is
        // hidden whatever the outcome.
        fragment.showDotloading(false, null)
    }
}

/*
 * Button handler for the alert shown when the WeChat order check fails: index 1 reruns that check
 * through the handler's fragment, and other indexes do nothing.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import com.taltenia.GongMing.UI.Component.YYAlertView

internal class WXPayAlertClickListener(private val handler: WXPayResultHandler) : (YYAlertView, Int) -> Unit {
    override fun invoke(alertView: YYAlertView, index: Int) {
        if (index == 1) {
            //用户要求继续请求
            handler.fragment.requestVipInfoAfterWXPay()
        }
    }
}

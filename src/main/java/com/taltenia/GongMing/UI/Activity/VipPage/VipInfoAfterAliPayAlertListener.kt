/*
 * An alert button callback: the button at index 1 requests VIP info after an Alipay payment; any
 * other index is ignored.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import com.taltenia.GongMing.UI.Component.YYAlertView

class VipInfoAfterAliPayAlertListener(private val fragment: VipCenterFragment) : Function2<YYAlertView, Int, Unit> {
    override fun invoke(alertView: YYAlertView, index: Int) {
        if (index == 1) {
            fragment.requestVipInfoAfterAliPay()
        }
    }

}

/*
 * Alert button handler that ignores the alert and the pressed index, and asks the action's
 * fragment to show the shield confirmation.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.taltenia.GongMing.UI.Component.YYAlertView

/**
 * 看过屏蔽说明（“我知道了”）后，接着弹出确认屏蔽的选项。
 */
internal class ShieldAlertButtonListener(private val action: RightIconClickAction) : (YYAlertView, Int) -> Unit {
    override fun invoke(alertView: YYAlertView, index: Int) {
        action.fragment.showConfirmShield()
    }
}

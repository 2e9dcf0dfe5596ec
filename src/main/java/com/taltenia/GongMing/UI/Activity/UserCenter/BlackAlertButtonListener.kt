/*
 * Alert button handler that ignores the alert and the pressed index, and asks the action's
 * fragment to show the block confirmation.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.taltenia.GongMing.UI.Component.YYAlertView

/**
 * 看过拉黑说明（“我知道了”）后，接着弹出确认拉黑的选项。
 */
internal class BlackAlertButtonListener(private val action: RightIconClickAction) : (YYAlertView, Int) -> Unit {
    override fun invoke(alertView: YYAlertView, index: Int) {
        action.fragment.showBlackConfirm()
    }
}

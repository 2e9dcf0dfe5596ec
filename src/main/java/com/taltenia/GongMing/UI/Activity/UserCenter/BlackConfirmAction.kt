/*
 * Acts on the blacklist confirm sheet: only the item tagged 1 sends shieldUser with 2, and
 * BlackConfirmCallback then updates the page.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.UI.Component.YYActionSheetItem

internal class BlackConfirmAction(val fragment:UserCenterFragment) : Function1<YYActionSheetItem, Unit> {
    override fun invoke(actionItem: YYActionSheetItem) {
        if (actionItem.tag == 1) {
            YYOpenApi.shieldUser(fragment.user, true, 2, BlackConfirmCallback (this))
        }
    }

}

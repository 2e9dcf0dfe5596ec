/*
 * Runs when an action-sheet item is picked: only an item tagged 1 calls YYOpenApi.shieldUser on
 * the card's creator with value 1.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.UI.Component.YYActionSheetItem

class ConfirmShieldAction(
    private val textCard: BaseTextCard
) : (YYActionSheetItem) -> Unit {
    override fun invoke(p1: YYActionSheetItem) {
        if (p1.tag == 1) {
            YYOpenApi.shieldUser(textCard.creator, true, 1) {
                // The local creator gets shield 1 only inside the callback passed to shieldUser.
                textCard.creator?.shield = 1
            }
        }
    }

}

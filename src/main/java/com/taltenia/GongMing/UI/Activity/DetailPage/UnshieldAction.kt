/*
 * Locally resets the card creator's shield to 0; no request is sent.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import com.taltenia.GongMing.Beans.BaseTextCard

class UnshieldAction(
    private val textCard: BaseTextCard
) : () -> Unit {
    override fun invoke() {
        textCard.creator?.shield = 0
    }
}

/*
 * A no-argument function object that, when invoked, adds its captured card to the shared draft
 * manager.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.DraftManager

internal class DraftSaveTask(private val card: BaseTextCard) : () -> Unit {
    override fun invoke() {
        DraftManager.sharedInstance().addDraft(card)
    }
}

/*
 * Wraps a card-list completion function in an object whose invoke forwards the list unchanged,
 * including null.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import com.taltenia.GongMing.Beans.BaseTextCard

class RefreshCompletionCallback(
    private val onCompletion: (ArrayList<BaseTextCard>?) -> Unit
) : (ArrayList<BaseTextCard>?) -> Unit {
    override fun invoke(list: ArrayList<BaseTextCard>?) {
        this.onCompletion(list)
    }
}

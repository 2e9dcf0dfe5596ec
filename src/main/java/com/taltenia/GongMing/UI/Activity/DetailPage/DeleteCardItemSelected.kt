/*
 * Deletes the fragment's current card only when the picked action-sheet item carries the
 * fragment's CheckDeleteTag; any other item does nothing.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import com.taltenia.GongMing.UI.Component.YYActionSheetItem

class DeleteCardItemSelected(
    private val handler: MoreActionSheetItemClick
) : (YYActionSheetItem) -> Unit {
    override fun invoke(p1: YYActionSheetItem) {
        if (p1.tag == handler.fragment.CheckDeleteTag) {
            handler.fragment.doDeleteCurrentCard()
        }
    }
}

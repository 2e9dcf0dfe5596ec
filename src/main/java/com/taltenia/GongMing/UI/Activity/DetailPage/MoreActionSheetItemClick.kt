/*
 * Handles a tap on one item of the detail page's "more" action sheet by comparing the item's tag
 * with the tag constants on the owning DetailTextCardFragment and running the matching action on
 * the fragment's current text card. Depending on the tag, it copies the card text, dislikes the
 * card, opens the editor or book picker, asks for delete confirmation, reports the card, or
 * toggles a shield or block on the card's creator. Screens it opens get their settings through
 * IntentExtraManager under the activity's name before the intent starts.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color

import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.UI.Activity.CollectPage.CollectActivity
import com.taltenia.GongMing.UI.Activity.CollectPage.CollectActivityConfig
import com.taltenia.GongMing.UI.Activity.CollectPage.CollectActivityType
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActivity
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActivityConfig
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActType_NewCard
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYReportActionManager
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

class MoreActionSheetItemClick(val fragment : DetailTextCardFragment) : (YYActionSheetItem) -> Unit {
    override fun invoke(tag: YYActionSheetItem) {
        // The `!!` throws a NullPointerException whenever the fragment has no current card, before
        // any branch runs, so every action needs a card to be showing.
        val textcard = fragment.currentShareTextCard()!!
        if (tag.tag == fragment.CopyTextTag) {
            // Copying is refused only when the card is someone else's and marked original; the
            // user's own cards and non-original cards are copied.
            if (!textcard.isMyTextCard() && textcard.original) {
                YYToast.makeText(UIUtils.getContext(), "他人原创内容不可复制", 1000).show()
            } else {
                // If the fragment is detached, `context` is null and the clipboard is null, so
                // nothing is copied, yet the toast below still shows.
                val clipboard = fragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("BrameNixContent", textcard.copyText())
                clipboard?.setPrimaryClip(clip)
                YYToast.makeText(UIUtils.getContext(), "已复制文字", 1000).show()
            }
        } else if (tag.tag == fragment.DislikeTag) {
            YYOpenApi.dislikeCard(fragment.currentShareTextCard())
        } else if (tag.tag == fragment.EditTag) {
            val textcard = fragment.currentShareTextCard()
            if (textcard != null) {
                // Records the card's current book as the book being edited, so the opened screen
                // knows where the card came from.
                textcard.editOldBook = textcard.originbook ?: null
                val config = NewTextCardActivityConfig(textcard, NewTextCardActType_NewCard)
                // The config is registered under the same key name the next screen uses, and it
                // must be added before `startActivity`.
                IntentExtraManager.addExtra("NewTextCardActivity", config)
                var intentto = Intent(fragment.activity, NewTextCardActivity::class.java)
                fragment.startActivity(intentto)
            }
        } else if (tag.tag == fragment.TransfromTag) {
            val textcard = fragment.currentShareTextCard()
            if (textcard != null) {
                textcard.editOldBook = textcard.originbook ?: null
                val config = CollectActivityConfig()
                config.title = "选择转移文集"
                // The picker is opened in NewTextCard mode with the card's current book
                // preselected, and it closes when its right icon is clicked.
                config.activityType = CollectActivityType.NewTextCard
                config.closeWhenRightClick = true
                config.textCard = textcard
                config.selectedBookId = textcard.originbook?.bookid
                IntentExtraManager.addExtra("CollectActivity", config)
                val intent = Intent(fragment.activity, CollectActivity::class.java)
                fragment.activity?.startActivity(intent)

                // The right-icon handler is assigned to the same config object after the picker is
                // started, and TransferToBookSelected receives this handler and the card.
                config.onRightIconClicked = TransferToBookSelected(this, textcard)
            }
        }  else if (tag.tag == fragment.DeleteTag) {
            // This local `tag` shadows the parameter. It builds a one-item confirmation sheet
            // whose red item carries CheckDeleteTag, and DeleteCardItemSelected handles that
            // second tap.
            val tag = YYActionSheetItem()
            tag.title = "确定删除？"
            tag.tag = fragment.CheckDeleteTag
            tag.textColor = Color.RED
            val data = arrayListOf(tag)
            YYActionSheet(UIUtils.getContext(), data).apply {
                onClickActionSheetItem = DeleteCardItemSelected(this@MoreActionSheetItemClick)
            }.showInGlobalWindow()
        } else if (tag.tag == fragment.ReportTag) {
            if (textcard != null) {
                YYReportActionManager().reportCard(textcard, fragment.rootView)
            }
        }
         else if (tag.tag == fragment.ShieldTag) {
            // shieldUser
            val textCard = textcard
            val user = textCard.creator
            // A creator with shield value 1 is already shielded, so tapping again unshields
            // through the API, with UnshieldAction as the callback. Any other value or a missing
            // creator goes to the confirmation dialog instead.
            if (user != null && user.shield == 1) {
                YYOpenApi.shieldUser(textCard.creator,false,1,UnshieldAction(textCard))
                return
            }
            fragment.showConfirmShield(textcard)
         }
        else if (tag.tag == fragment.BlackTag) {
             // shieldUser
             val textCard = textcard
             val user = textCard.creator
             // Shield value 2 marks a blocked creator. Tapping lifts the block, and the callback
             // resets the local shield value to 0 so the next tap shows the block confirmation
             // again.
             if (user != null && user.shield == 2) {
                 YYOpenApi.shieldUser(textCard.creator,false,2,{
                     textcard.creator?.shield = 0
                 })
                 return
             }
             fragment.showBlackConfirm(textcard)
         }
    }

}

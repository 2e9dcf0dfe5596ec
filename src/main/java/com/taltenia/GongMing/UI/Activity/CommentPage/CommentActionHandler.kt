/*
 * Builds an action sheet for one comment and picks its items from how the current user relates to
 * the comment and to the card. A tapped item is routed by its tag. Copy is handled here through
 * the clipboard, delete and reply go to the fragment, and report goes to a YYReportActionManager.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context.CLIPBOARD_SERVICE
import android.graphics.Color
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYReportActionManager
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

class CommentActionHandler(private val fragment: CommentFragment): (Comment)->Unit{
    override fun invoke(comment: Comment) {
        // Delete is offered when the current user wrote the comment or created the card. The card
        // check is skipped when dataSource or textCard is null.
        var isTheOneReplyTo = false
        if (comment.creator.uid.equals(AccountManager.getSharedInstance().user.uid)) {
            isTheOneReplyTo = true
        } else if (fragment.dataSource?.textCard?.creator?.uid == AccountManager.getSharedInstance().user.uid) {
            isTheOneReplyTo = true
        }

        // Reply and report are offered only for comments written by someone else.
        val isTheOneArticleTo = !comment.creator.uid.equals(AccountManager.getSharedInstance().user.uid)

        val replyItem = YYActionSheetItem()
        replyItem.title = "回复"
        replyItem.tag = fragment.actionSheetTag_Reply

        val deleteItem = YYActionSheetItem()
        deleteItem.title = "删除"
        deleteItem.tag = fragment.actionSheetTag_Delete
        deleteItem.textColor = Color.RED

        val reportItem = YYActionSheetItem()
        reportItem.title = "举报"
        reportItem.tag = fragment.actionSheetTag_Report
        reportItem.textColor = Color.RED

        val copyItem = YYActionSheetItem()
        copyItem.title = "复制"
        copyItem.tag = fragment.actionSheetTag_CopyComment


        // Items are added in a fixed order: copy, reply, delete, report. Example: another user's
        // comment on the user's own card gets all four, while the user's own comment gets only
        // copy and delete.
        val items = ArrayList<YYActionSheetItem>()
        items.add(copyItem)
        if(isTheOneArticleTo){
            items.add(replyItem)
        }
        if (isTheOneReplyTo) {
            items.add(deleteItem)
        }
        if(isTheOneArticleTo) {
            items.add(reportItem)
        }

        val sheet = YYActionSheet(UIUtils.getContext(), items)
        sheet.setOnClickActionSheetItem {
            val tag = it.tag
            // Branches match on tag values read from the fragment, so those tags must differ from
            // each other for every branch to be reachable.
            when(tag){
                fragment.actionSheetTag_Delete->{
                    fragment.onDeleteComment(comment)
                }
                fragment.actionSheetTag_Reply->{
                    fragment.onReplay(comment)
                }
                fragment.actionSheetTag_Report->{
                    // Reporting needs the card, so with no textCard the tap does nothing.
                    if (fragment.dataSource?.textCard != null) {
                        val reportActionManager = YYReportActionManager()
                        reportActionManager.reportComment(comment, fragment.dataSource?.textCard!!, fragment.rootView)
                    }
                }
                fragment.actionSheetTag_CopyComment -> {
                    // The copied text is the creator's username joined to the content. Without a
                    // context or clipboard service nothing is copied, but the toast still shows.
                    val manager = fragment.context?.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                    val cData = ClipData.newPlainText("BrameNixComment","${comment.creator.username}@一言：${comment.content}")
                    manager?.setPrimaryClip(cData)
                    YYToast.makeText(UIUtils.getContext(),"已复制文字",1000).show()
                }
            }
        }
        sheet.showInView(UIUtils.getGlobalWindow(fragment.rootView))
    }

}

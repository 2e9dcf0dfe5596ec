/*
 * Applies a successful comment delete. For a type 1 comment by the current user, it first records
 * the card as not liked in CardZanManager. It then, on the UI thread, removes the comment from the
 * fragment's list, adjusts the card's counters, refreshes the adapter and title, and posts a
 * NewCommentEvent carrying the deleted comment.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.CardZanManager
import com.taltenia.GongMing.Beans.NewCommentEvent
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus

class DeleteCommentSuccessHandler(private val callback: DeleteCommentCallback): Function1<ResponseBody?,Unit> {
    override fun invoke(body: ResponseBody?) {
        // This check runs on the calling thread before the asyncUI block is queued. It needs a
        // non-null textcardid, which is converted with toLong().
        if (callback.comment.type == 1) {
            if (callback.fragment.dataSource?.textCard?.textcardid != null) {
                if (callback.comment.creator.uid.equals(AccountManager.getSharedInstance().user.uid)) {
                    CardZanManager.getSharedManager().addItem(callback.fragment.dataSource!!.textCard!!.textcardid!!.toLong(), CardZanManager.CardZanState_NotZan)
                }
            }
        }
        asyncUI {
            callback.fragment.showDotloading(false)
            callback.fragment.dataSource?.commentList?.remove(callback.comment)
            if (callback.fragment.dataSource?.textCard != null) {
                // commentcnt drops by one for every type. A type 0 comment also lowers
                // justCommentCount and replycnt, so counts of 10/4/4 become 9/3/3.
                callback.fragment.dataSource?.textCard!!.commentcnt -= 1
                if (callback.comment.type == 0) {
                    callback.fragment.dataSource?.textCard!!.justCommentCount -= 1
                    callback.fragment.dataSource?.textCard!!.replycnt -= 1
                }
            }
            if (callback.fragment.adapter != null) {
                callback.fragment.adapter!!.notifyDataSetChanged()
            }
            callback.fragment.updateTitle()
            EventBus.getDefault().post(NewCommentEvent(callback.comment))
        }
    }
}

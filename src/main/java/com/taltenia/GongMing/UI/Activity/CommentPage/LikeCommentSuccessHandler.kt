/*
 * Handles a finished like or unlike request by recording the comment's new state in
 * CommentZanManager. When a like is answered with the has-liked result, it also lowers the shown
 * count.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.CommentZanManager
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

class LikeCommentSuccessHandler(private val callback: LikeCommentCallback): Function1<HashMap<String,Any?>?,Unit> {
    override fun invoke(map: HashMap<String, Any?>?) {
        // A null map or a missing result key gives 0. A value whose text is not an integer makes
        // toInt throw.
        val result = map?.get("result")?.toString()?.toInt() ?: 0
        if (callback.toLike) {
            // For an existing like, likecnt drops by one, for example from 6 to 5, and the toast
            // and row refresh run on the UI thread. The state is recorded as liked in either case.
            if (result == CommentFragment.LikeCommentResult_HasLiked) {
                callback.comment.likecnt = callback.comment.likecnt!! - 1
                asyncUI {
                    YYToast.makeText(UIUtils.getContext(),"已赞过",1000).show()
                    callback.fragment.adapter?.notifyItemChanged(callback.index)
                }
            }
            CommentZanManager.getSharedManager().addItem(callback.comment.commentid.toLong(),CommentZanManager.CommentZanState_Zan)
        } else {
            CommentZanManager.getSharedManager().addItem(callback.comment.commentid.toLong(),CommentZanManager.CommentZanState_NotZan)
        }
    }

}

/*
 * After a failed like or unlike request, this shows the error toast on the UI thread, reverses the
 * state the request asked for, and redraws that comment's row at callback.index.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

class LikeCommentErrorHandler(private val callback: LikeCommentCallback): Function2<IOException?,String,Unit> {
    override fun invoke(e: IOException?, errString: String) {
        asyncUI {
            YYToast.makeText(UIUtils.getContext(),errString,1000).show()
            // A failed like sets hasZaned to false and lowers likecnt, for example from 6 back to
            // 5. A failed unlike restores true and adds one. likecnt must be non-null, or !!
            // throws.
            if (callback.toLike) {
                callback.comment.hasZaned = false
                callback.comment.likecnt = callback.comment.likecnt!! - 1
            } else {
                callback.comment.hasZaned = true
                callback.comment.likecnt = callback.comment.likecnt!! + 1
            }
            callback.fragment.adapter?.notifyItemChanged(callback.index)
        }
    }

}

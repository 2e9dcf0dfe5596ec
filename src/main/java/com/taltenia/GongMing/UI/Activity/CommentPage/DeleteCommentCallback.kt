/*
 * Invoking this object sends one delete request. The success and error handlers receive the
 * callback itself, so they can read back both the fragment and the removed comment.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 删除一条评论，结果交给 DeleteCommentSuccessHandler / DeleteCommentErrorHandler。
 */
class DeleteCommentCallback(val fragment: CommentFragment, val comment: Comment) : () -> Unit {
    override fun invoke() {
        // commentid comes from the comment being removed, and cardid from the fragment's data
        // source. cardid is null when no card is loaded.
        YYHttpRequestUtils.postRequestForRspBody(
                YYHttpRequestUtils.url_DeleteComment,
                YYHttpRequestUtils.BASE_URL,
                hashMapOf("commentid" to comment.commentid, "cardid" to fragment.dataSource?.textCard?.textcardid),
                DeleteCommentSuccessHandler(this),
                DeleteCommentErrorHandler(this))
    }
}

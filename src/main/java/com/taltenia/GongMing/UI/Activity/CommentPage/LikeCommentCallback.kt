/*
 * Sends a like or unlike request for one comment from params the caller builds. toLike and index
 * are not read here; they travel with this object to the success and error handlers, which receive
 * it.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 赞 / 取消赞一条评论（params 中 cancel 0 为赞，1 为取消），结果交给 LikeCommentSuccessHandler / LikeCommentErrorHandler。
 */
class LikeCommentCallback(
        val fragment: CommentFragment,
        private val params: HashMap<String, Any?>,
        val toLike: Boolean,
        val comment: Comment,
        val index: Int
) : () -> Unit {
    override fun invoke() {
        // Uses the map-returning request variant, while the other comment-page calls read the raw
        // body.
        YYHttpRequestUtils.postRequestForRspMap(
                YYHttpRequestUtils.url_ZanComment,
                YYHttpRequestUtils.BASE_URL,
                params,
                LikeCommentSuccessHandler(this),
                LikeCommentErrorHandler(this))
    }
}

/*
 * Posts the request for the next page of a user's comments with the caller's params. Both handlers
 * get this task and reach the fragment through its public field.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 加载某个用户的下一页同感/评论（从 ltid 之后），结果交给 LoadMoreResponseHandler / LoadMoreErrorHandler。
 */
internal class LoadMoreTask(val fragment: MyCommentFragment, private val params: HashMap<String, Any?>) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.postRequestForRspBody(
                YYHttpRequestUtils.url_GetUserComment,
                YYHttpRequestUtils.BASE_URL,
                params,
                LoadMoreResponseHandler(this),
                LoadMoreErrorHandler(this))
    }
}

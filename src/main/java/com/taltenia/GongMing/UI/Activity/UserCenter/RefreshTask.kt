/*
 * Posts the request for the first page of a user's comments with the caller's params. Both
 * handlers get this task and reach the fragment through its public field.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 下拉刷新某个用户的同感/评论列表（第一页），结果交给 RefreshResponseHandler / RefreshErrorHandler。
 */
internal class RefreshTask(val fragment: MyCommentFragment, private val params: HashMap<String, Any?>) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.postRequestForRspBody(
                YYHttpRequestUtils.url_GetUserComment,
                YYHttpRequestUtils.BASE_URL,
                params,
                RefreshResponseHandler(this),
                RefreshErrorHandler(this))
    }
}

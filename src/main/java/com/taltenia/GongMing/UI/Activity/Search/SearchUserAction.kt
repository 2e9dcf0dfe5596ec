/*
 * Invoking it reads the user data source's refresh params at call time and requests the search
 * endpoint. The response and error handlers receive this action, so they can reach the fragment.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 用户搜索的第一页：按 userListDataSource 的 refreshParams 请求，结果交给 SearchUserResponse / SearchUserError。
 */
class SearchUserAction(
        val fragment: YYSearchFragment
) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.getRequestForRspBody(
                YYHttpRequestUtils.url_Search,
                YYHttpRequestUtils.BASE_URL,
                fragment.userListDataSource.getRefreshParams(),
                SearchUserResponse(this),
                SearchUserError(this))
    }
}

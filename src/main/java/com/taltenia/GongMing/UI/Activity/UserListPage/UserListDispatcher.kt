/*
 * Sends GET requests for a user list, with the URL and params taken from the fragment's data
 * source. Refresh and load-more use the same URL and differ only in their params.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import com.taltenia.GongMing.network.YYHttpRequestUtils
import okhttp3.ResponseBody
import java.io.IOException

/**
 * 用户列表（读者、订阅、屏蔽）的请求：地址与参数取自列表页的 dataSource。
 */
object UserListDispatcher {

    fun refreshUserList(fragment: UserListFragment, success: (ResponseBody?) -> Unit, failure: (IOException?, String) -> Unit) {
        // With no data source the call returns without a request, so neither success nor failure
        // runs.
        val dataSource = fragment.dataSource ?: return
        YYHttpRequestUtils.getRequestForRspBody(dataSource.getHttpURL(), YYHttpRequestUtils.BASE_URL, dataSource.getRefreshParams(), success, failure)
    }

    fun loadMoreUserList(fragment: UserListFragment, success: (ResponseBody?) -> Unit, failure: (IOException?, String) -> Unit) {
        val dataSource = fragment.dataSource ?: return
        YYHttpRequestUtils.getRequestForRspBody(dataSource.getHttpURL(), YYHttpRequestUtils.BASE_URL, dataSource.getLoadMoreParams(), success, failure)
    }
}

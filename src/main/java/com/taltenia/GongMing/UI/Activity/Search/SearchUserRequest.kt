/*
 * Sends the user search to url_Search using the user data source's refresh parameters, with
 * handlers built around this request.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.taltenia.GongMing.network.YYHttpRequestUtils

class SearchUserRequest(val fragment: YYSearchFragment_YanYan) : () -> Unit {
    override fun invoke() {
        // userListDataSource must be set before invoke is called, or the !! throws.
        YYHttpRequestUtils.getRequestForRspBody(YYHttpRequestUtils.url_Search,YYHttpRequestUtils.BASE_URL,fragment.userListDataSource!!.getRefreshParams(),SearchUserResponseHandler(this),SearchUserErrorHandler(this))
    }
}

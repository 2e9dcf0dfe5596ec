/*
 * Sends a user search request to url_Search with the data source's load-more parameters. Success
 * is handled by UserLoadMoreBodyHandler; on error it ends the load-more state, hides the dot
 * loading and toasts the error string.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils

internal class UserLoadMoreAction(
        val fragment: YYSearchFragment
) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.getRequestForRspBody(
                YYHttpRequestUtils.url_Search,
                YYHttpRequestUtils.BASE_URL, fragment.userListDataSource.getLoadMoreParams(),
                UserLoadMoreBodyHandler(
                        this
                ),
                { _, errString: String ->
                    asyncUI {
                        // Resets isLoadingMore so the adapter is no longer marked as loading once
                        // the request has failed.
                        fragment.userAdapter?.isLoadingMore = false
                        fragment.showDotloading(false)
                        YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                    }
                })
    }

}

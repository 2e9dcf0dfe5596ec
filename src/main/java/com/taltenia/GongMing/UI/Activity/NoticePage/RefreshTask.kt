/*
 * Invoking it fetches the notice list with the given params. It differs from the load-more task
 * only in which callbacks handle the result, so paging lives in the params and the handlers.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 下拉刷新消息列表，结果交给 RefreshResponseCallback / RefreshFailureCallback。
 */
class RefreshTask(private val fragment: NoticeFragment, private val params: HashMap<String, String>) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.getRequestForRspBody(
                YYHttpRequestUtils.url_GetNoticeList,
                YYHttpRequestUtils.BASE_URL,
                params,
                RefreshResponseCallback(fragment),
                RefreshFailureCallback(fragment))
    }
}

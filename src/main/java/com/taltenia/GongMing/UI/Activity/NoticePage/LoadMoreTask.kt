/*
 * Invoking it requests the notice list with caller-built params, on the same endpoint RefreshTask
 * uses. The response and failure callbacks receive the fragment directly, so the task keeps
 * nothing after the call.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 加载更早的消息（bnid 之前），结果交给 LoadMoreResponseCallback / LoadMoreFailureCallback。
 */
class LoadMoreTask(private val fragment: NoticeFragment, private val params: HashMap<String, String>) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.getRequestForRspBody(
                YYHttpRequestUtils.url_GetNoticeList,
                YYHttpRequestUtils.BASE_URL,
                params,
                LoadMoreResponseCallback(fragment),
                LoadMoreFailureCallback(fragment))
    }
}

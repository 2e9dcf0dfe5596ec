/*
 * Invoking it fetches the next detail page using the URL and paging params held by the fragment's
 * data source. The success block receives this task, while the failure handler receives only the
 * fragment.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 详情页加载更多：按 dataSource 的地址与 loadMoreHttpParams 请求下一页，
 * 结果交给 DetailTextCardLoadMoreSuccessBlock / LoadMoreFailureHandler。
 */
class LoadMoreTask(val fragment: DetailTextCardFragment) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.getRequestForRspBody(
                fragment.dataSource.httpURL,
                YYHttpRequestUtils.BASE_URL,
                fragment.dataSource.loadMoreHttpParams,
                DetailTextCardLoadMoreSuccessBlock(this),
                LoadMoreFailureHandler(fragment))
    }
}

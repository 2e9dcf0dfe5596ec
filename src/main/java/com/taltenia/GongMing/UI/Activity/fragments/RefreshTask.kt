/*
 * GETs the first page from the card list data source's URL with its refresh params. Both handlers
 * get this task and reach fragment and frame through its public fields.
 */
package com.taltenia.GongMing.UI.Activity.fragments

import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 下拉刷新：按列表数据源的地址和刷新参数请求第一页，结果交给 RefreshSuccessHandler / RefreshErrorHandler。
 */
internal class RefreshTask(val fragment: CommonCardListFragment, val frame: PtrFrameLayout?) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.getRequestForRspBody(fragment.dataSource.httpURL, YYHttpRequestUtils.BASE_URL,
                fragment.dataSource.refreshHttpParams, RefreshSuccessHandler(this), RefreshErrorHandler(this))
    }
}

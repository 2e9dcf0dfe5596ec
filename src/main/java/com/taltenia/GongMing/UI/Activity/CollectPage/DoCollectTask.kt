/*
 * A deferred action: invoking it posts the prepared params to the collect-card endpoint. The
 * success and failure callbacks each receive this task, so they can reach collectFragment, book
 * and textCard afterwards.
 */
package com.taltenia.GongMing.UI.Activity.CollectPage

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 把卡片收藏到选中的文集，结果交给 DoCollectSuccessCallback / DoCollectFailCallback。
 */
internal class DoCollectTask(
        val collectFragment: CollectFragment,
        private val params: HashMap<String, String>,
        val book: Book,
        val textCard: BaseTextCard
) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.postRequestForRspBody(
                YYHttpRequestUtils.url_CollectTextCard,
                YYHttpRequestUtils.BASE_URL,
                params,
                DoCollectSuccessCallback(this),
                DoCollectFailCallback(this))
    }
}

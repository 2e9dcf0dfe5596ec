package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * Asks how many feeds are newer than the "mtid" in params; the answer goes to
 * NewFeedsCountCallback, a failure to NewFeedsCountErrorCallback (both clear the in-flight flag).
 */
internal class NewFeedsCountTask(private val params: HashMap<String, Any?>) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.postRequestForRspMap(
            YYHttpRequestUtils.url_GetNewFeedsCount,
            YYHttpRequestUtils.BASE_URL,
            params,
            NewFeedsCountCallback,
            NewFeedsCountErrorCallback
        )
    }
}

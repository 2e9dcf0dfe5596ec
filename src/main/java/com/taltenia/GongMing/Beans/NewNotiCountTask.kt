package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * Asks for the number of notices newer than "anid" (or than "datetime"). NewNotiCountCallback
 * adds it to NoticeManager.newNoticeCount; NewNotiCountError only clears the in-flight flag.
 */
class NewNotiCountTask(
    private val params: HashMap<String, Any>,
    val completion: (newNoticeCount: Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.postRequestForRspMap(
            YYHttpRequestUtils.url_GetNoticeCount,
            YYHttpRequestUtils.BASE_URL,
            params,
            NewNotiCountCallback(this),
            NewNotiCountError
        )
    }
}

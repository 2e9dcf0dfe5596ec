package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * Sends the invite code to the code-check address. A 2xx answer counts as a valid code
 * (CheckCodeSuccess), anything else as invalid (CheckCodeFailure); both end on the UI thread.
 */
internal class CheckCodeTask(
    val code: String,
    val completion: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.postRequestForRspBody(
            YYHttpRequestUtils.url_checkInviteCode,
            null,
            hashMapOf("code" to code),
            CheckCodeSuccess(this),
            CheckCodeFailure(this)
        )
    }
}

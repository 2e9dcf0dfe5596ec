/*
 * Handles SMS verification: it keeps a template id cached in shared preferences with a built-in
 * fallback, refreshes that id from the server one request at a time, and asks the server to send
 * and check verification codes. Network calls run inside asyncDispatch, and send/check outcomes
 * reach the caller through asyncUI. Argument checks instead fail at once on the caller's own
 * thread. Send and check both derive the same key from the phone number.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.StringUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.context.ContextUtils
import java.io.IOException

object YYSmsManager {

    const val VerifyCodeSource_Umeng = 0
    const val VerifyCodeSource_Server = 1

    private const val SPKey_SmsTemplateId = "SPKey_SmsTemplateId"
    private const val DefaultSmsTemplateId = "SMS_204985615"

    /**
     * Makes a call that arrives while a refresh is in flight return at once; both network
     * callbacks clear it.
     */
    @Volatile
    private var isRequestingSmsTemplateId = false

    /**
     * A missing or rejected stored value falls back to the default, e.g. a stored "null" or
     * one-character id yields DefaultSmsTemplateId.
     */
    fun smsTemplateId(): String =
        SPUtils.getInstance(ContextUtils.getAppContext()).getString(SPKey_SmsTemplateId, DefaultSmsTemplateId)
            .takeIf { isValidSmsTemplateId(it) }
            ?: DefaultSmsTemplateId

    fun requestSmsTemplateId() {
        if (isRequestingSmsTemplateId) return
        isRequestingSmsTemplateId = true
        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspMap(
                YYHttpRequestUtils.url_GetSmsTemplateId,
                YYHttpRequestUtils.BASE_URL,
                hashMapOf(),
                {
                   // The cache is only overwritten with a validated value; a missing, non-String
                   // or blank "templateid" keeps the previous one.
                   val templateId = validSmsTemplateId(it?.get("templateid") as? String)
                    templateId?.let {
                        SPUtils.getInstance(ContextUtils.getAppContext()).putString(SPKey_SmsTemplateId, it)
                    }
                    isRequestingSmsTemplateId = false
                },
                { _,_->
                    isRequestingSmsTemplateId = false
                }
            )
        }
    }

    fun requestServerVerifyCode(phone: String?, successCallback: () -> Unit, failCallback: (IOException?, String) -> Unit) {
        if (phone.isNullOrBlank()) {
            // A blank phone never reaches the network; failCallback runs synchronously.
            return failCallback(null, "Sorry, 请重试")
        }
        // The key is the md5 of the phone between fixed prefix and suffix; checkServerVerifyCode
        // builds it the same way.
        val k = StringUtils.md5("jh${phone}yy", null)

        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspMap(
                YYHttpRequestUtils.url_SendSmsVerifyCode,
                YYHttpRequestUtils.BASE_URL,
                hashMapOf("pn" to phone, "k" to k),
                {
                    // Only a Boolean true counts as success; a missing key, null map or the string
                    // "true" all fail.
                    val success = it?.get("success") == true
                    asyncUI {
                        if (success) {
                            successCallback()
                        } else {
                            failCallback(null, "Sorry, 请重试")
                        }
                    }
                },
                { e, error ->
                    asyncUI {
                        failCallback(e, error)
                    }
                }
            )
        }
    }

    fun checkServerVerifyCode(phone: String?, code: String?, successCallback: () -> Unit, failCallback: (IOException?, String) -> Unit) {
        if (phone.isNullOrBlank() || code.isNullOrBlank()) {
            return failCallback(null, "Sorry, 请重试")
        }
        val k = StringUtils.md5("jh${phone}yy", null)

        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspMap(
                YYHttpRequestUtils.url_CheckSmsVerifyCode,
                YYHttpRequestUtils.BASE_URL,
                hashMapOf("pn" to phone, "code" to code, "k" to k),
                {
                    val success = it?.get("success") == true
                    asyncUI {
                        if (success) {
                            successCallback()
                        } else {
                            failCallback(null, "验证码错误或已过期")
                        }
                    }
                },
                { e, error ->
                    asyncUI {
                        failCallback(e, error)
                    }
                }
            )
        }
    }

    private fun isValidSmsTemplateId(templateId: String?): Boolean =
        validSmsTemplateId(templateId) != null

    /**
     * Trims first, then rejects null, empty, one-character, "null" and "undefined"
     * (case-insensitive); e.g. "  ab " returns "ab".
     */
    fun validSmsTemplateId(templateId: String?): String? {
        val value = templateId?.trim()
        if (value.isNullOrEmpty() || value.length <= 1 || value.equals("null", true) || value.equals("undefined", true)) {
            return null
        }
        return value
    }
}

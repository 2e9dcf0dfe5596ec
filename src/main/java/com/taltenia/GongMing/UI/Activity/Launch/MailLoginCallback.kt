/*
 * Sends the email login with the caller's account and password params. The result and error
 * callbacks both receive this object, so they can reach the activity.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 邮箱登录请求：账号(ac)、密码(p) 发给 yiyanlogin，结果交给 MailLoginResultCallback / MailLoginErrorCallback。
 */
class MailLoginCallback(val activity: YYLaunchScreenActivity, private val params: HashMap<String, String>) : () -> Unit {
    override fun invoke() {
        // The params are copied into a HashMap<String, Any> for the request; the caller's map
        // itself is not passed on.
        YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_BrameNixLogin, YYHttpRequestUtils.BASE_URL,
                HashMap<String, Any>(params), MailLoginResultCallback(this), MailLoginErrorCallback(this))
    }
}

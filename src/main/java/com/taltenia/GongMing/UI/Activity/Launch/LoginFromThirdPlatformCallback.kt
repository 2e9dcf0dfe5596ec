/*
 * Logs in with a third-party account, using the profile the shared AccountManager user already
 * holds. The request parameter names match the User field names. The response goes to
 * LoginResultCallback together with actype, and errors go to ThirdPlatformLoginErrorCallback.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 第三方平台（微信/微博）授权并取到用户信息后，用这些信息登录：
 * 参数名即 User 的字段名，结果交给 LoginResultCallback，失败交给 ThirdPlatformLoginErrorCallback。
 */
class LoginFromThirdPlatformCallback(val outer: YYLaunchScreenActivity) : () -> Unit {
    override fun invoke() {
        val user = AccountManager.getSharedInstance().user
        val params = HashMap<String, Any>()
        // actype is always sent, as a string.
        params["actype"] = user.actype.toString()
        // Every other field is sent only when it is non-null; missing ones are left out rather
        // than sent empty.
        user.platuid?.let { params["platuid"] = it }
        user.accesstoken?.let { params["accesstoken"] = it }
        user.expirationdate?.let { params["expirationdate"] = it }
        user.username?.let { params["username"] = it }
        user.gender?.let { params["gender"] = it }
        user.smallavatar?.let { params["smallavatar"] = it }
        user.largeavatar?.let { params["largeavatar"] = it }
        // ThirdPlatformLoginErrorCallback is passed as is rather than built per call, while the
        // result callback gets this object and actype.
        YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_LoginFromOtherPlatform, YYHttpRequestUtils.BASE_URL,
                params, LoginResultCallback(this, user.actype), ThirdPlatformLoginErrorCallback)
    }
}

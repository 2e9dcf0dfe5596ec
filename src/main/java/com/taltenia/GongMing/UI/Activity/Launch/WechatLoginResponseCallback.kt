/*
 * Exchanges a WeChat authorization code for a token. The response is read as a map and handed to
 * WechatUserInfoCallback, which receives this object to continue the login.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.taltenia.GongMing.share.YYWechatUtils

/**
 * 用微信授权 code 换取 access_token（appid、secret、code、grant_type），
 * 成功后由 WechatUserInfoCallback 去取用户信息。
 */
class WechatLoginResponseCallback(val outer: YYLaunchScreenActivity, private val params: HashMap<String, String>) : () -> Unit {
    override fun invoke() {
        // No BASE_URL is given, unlike the app's own requests, and the error callback is passed as
        // is.
        YYHttpRequestUtils.getRequestForRspMap(YYWechatUtils.getInstance().WECHAT_ACCESS_TOKEN_URL, null,
                params, WechatUserInfoCallback(this), WechatLoginErrorCallback)
    }
}

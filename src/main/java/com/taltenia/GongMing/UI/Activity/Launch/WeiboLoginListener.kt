/*
 * Handles the result of Weibo SDK authorization. When the token carries both a uid and an access
 * token, it schedules a UI callback and then, on a background task, builds a User from the token
 * and installs it as the shared account's user. It then requests the users/show profile, copies
 * the name, gender and avatars into that same User, and hands control to the activity's
 * loginFromThirdPlatform. A missing token or an SDK error shows a toast.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError

class WeiboLoginListener(val activity: YYLaunchScreenActivity) : WbAuthListener {

    override fun onComplete(token: Oauth2AccessToken?) {
        if (token != null
                && token.uid != null
                && token.accessToken != null) {
            asyncUI(WeiboLoginOnCompleteCallback(this@WeiboLoginListener))
            asyncDispatch {
                val weiboAccessToken: String = token.accessToken
                val uid: String = token.uid
                val user = User()
                // The User becomes the shared account's user before any field is set, so the
                // shared instance is filled in place, including when the profile response arrives
                // later.
                AccountManager.getSharedInstance().user = user
                user.actype = User.AC_WEIBO
                user.accesstoken = weiboAccessToken
                user.expirationdate = token.expiresTime.toString()
                user.platuid = uid

                val urlStr = "https://api.weibo.com/2/users/show.json"
                val getParams = hashMapOf<String, String>(
                    "access_token" to weiboAccessToken,
                    "uid" to uid
                )
                YYHttpRequestUtils.getRequestForRspMap(
                    urlStr,
                    null,
                    getParams,
                    {
                        // The response map may be null; each field then becomes null instead of
                        // failing.
                        user.username = it?.get("name")?.toString()
                        user.setGenderWithString(it?.get("gender")?.toString())
                        user.smallavatar = it?.get("profile_image_url")?.toString()
                        user.largeavatar = it?.get("avatar_large")?.toString()

                        // Login continues only from this success callback; a failure closes the
                        // loading indicator and asks the user to retry.
                        activity.loginFromThirdPlatform()
                    }, WeiboLoginErrorCallback
                )
            }
        } else {
            asyncUI { YYToast.makeText(UIUtils.getContext(), "微博授权token失败，请重试", 1000).show() }
        }
    }

    /**
     * Cancelling leaves the launch screen as it is and shows no message.
     */
    override fun onCancel() {

    }

    override fun onError(p0: UiError?) {
        asyncUI { YYToast.makeText(UIUtils.getContext(), "失败 - （可能是未安装最新版微博官方App）", 1000).show() }
    }
}

/*
 * Takes the map from the WeChat token step and, if it has no errorcode, requests user info with
 * its access_token and openid. If the reply has a usable unionid, a new User is built from the
 * reply and handed to loginFromThirdPlatform on outer.outer. Each failure closes the loading toast
 * and shows a toast whose suffix marks the stage that failed: -0 for the token map, -0-1 or -0-2
 * for the reply, and -1 for the request.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.UI.Component.YYToastLoading
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.taltenia.GongMing.share.YYWechatUtils
import java.io.IOException

/**
 * 使用Wechat Token去获取用户信息：
 */
internal class WechatUserInfoCallback(private val outer: WechatLoginResponseCallback): Function1<HashMap<String, Any?>?, Unit> {

    override fun invoke(p1: HashMap<String, Any?>?) {
        // Any non-null errorcode stops here; a null map passes this check and sends empty
        // credentials.
        if(p1?.get("errorcode")!=null) {
            asyncUI {
                YYToastLoading.getInstance().finish()
                UIUtils.showToast("获取信息失败-0，请重试")
            }
            return
        }
        //可以使用access_token和openid去获取用户信息了
        val accessToken=(p1?.get("access_token") as String?)?:""
        val openID= p1?.get("openid") as String?
        YYHttpRequestUtils.getRequestForRspMap(
            YYWechatUtils.getInstance().WECHAT_USER_INFO_URL,
            null,
            hashMapOf("access_token" to accessToken, "openid" to (openID?:"") ),
            { u->
                val errorCode =
                    if (u?.get("errorcode") == null || u["unionid"] != null) 0 else -2
                if (errorCode == 0) {
                    if (u?.get("unionid") != null) {
                        val unionId = u["unionid"].toString()
                        // A unionid whose text is "null" in any letter case counts as missing and
                        // falls through to the -0-2 toast.
                        if(unionId.toLowerCase()!="null") {
                            // A fresh User replaces the shared one, so no fields from an earlier
                            // account carry over.
                            AccountManager.getSharedInstance().user = User()
                            //全部成功：
                            val user = AccountManager.getSharedInstance().user
                            user?.actype = User.AC_WECHAT
                            user?.accesstoken=accessToken
                            user?.platuid=u["unionid"].toString()
                            user?.username=u["nickname"].toString()
                            val sex =
                                if (u["sex"] != null && u["sex"].toString().toFloat() == 1f) "M" else "F"
                            user?.setGenderWithString(sex)
                            user?.largeavatar=u["headimgurl"].toString()
                            user?.smallavatar=u["headimgurl"].toString()
                            // The success path does not close the loading toast; only the failure
                            // branches below do.
                            outer.outer.loginFromThirdPlatform()
                            return@getRequestForRspMap
                        }
                    }
                    asyncUI {
                        YYToastLoading.getInstance().finish()
                        UIUtils.showToast("获取信息失败-0-2，请重试")
                    }
                    return@getRequestForRspMap
                }
                asyncUI {
                    YYToastLoading.getInstance().finish()
                    UIUtils.showToast("获取信息失败-0-1，请重试")
                }
            },
            { _: IOException?, _: String ->
                asyncUI {
                    YYToastLoading.getInstance().finish()
                    UIUtils.showToast("获取信息失败-1，请重试")
                }
            }
        )
    }
}

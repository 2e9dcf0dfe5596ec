/*
 * Routes custom-scheme and Taobao URLs to in-app actions and returns true when one of them handled
 * the URL.
 */
package com.taltenia.GongMing.App

import android.content.Intent
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import bramenix.kyle.library_third.context.ContextUtils

object AppURLHandler {
    val AppURL_OpenVip = "yiyanvip://"
    val AppURL_JumpStore = "store://"

    //处理app URL，返回是否处理掉了
    fun handleUrl(url:String?):Boolean {
        // A null url skips this block and returns false.
        url?.apply {
            if(startsWith(AppURL_OpenVip)) {
                // Starts the VIP page from the current top activity, not from the app context.
                val curActivity = (ContextUtils.appContext as BaseApplication).curTopActivity()
                curActivity.startActivity(Intent(curActivity, VipCenterActivity::class.java))
                return true
            }else if (startsWith(AppURL_JumpStore) && url.length>AppURL_JumpStore.length) {
                val realUrl = url.subSequence(AppURL_JumpStore.length, url.length).toString()
                if(realUrl.length>0) {
                    YYOpenApi.launchAppDetail(realUrl)
                    return true
                }
            }else if (url.contains("taobao.com/") && YYOpenApi.isTBInstalled() && CMDManager.getSharedInstance().integerValueForCMD("CMD_JUMPTB_ADR", 1)>0) {
                YYOpenApi.jumpToTB(url)
                return true
            }
            return false
        }

        return false
    }
}

/*
 * Handles a third-party login response by reading the body and parsing it into an AccountManager.
 * It then copies the user and book list into the shared instance under the given account type and
 * saves it. If a uid is present, sign-in is reported to analytics and the home page is opened
 * through asyncUI; otherwise a toast shows the error code.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Utils.UIUtils
import com.umeng.analytics.MobclickAgent
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * 1) 保存AccountManager到本地
 * 2) 跳转到主页
 */
internal class LoginResultCallback(private val outer: LoginFromThirdPlatformCallback,private val userActype:Int): Function1<ResponseBody?, Unit> {

    override fun invoke(p1: ResponseBody?) {
        var jsonString: String? =null
        // The code -1 means neither step failed, -2 means reading the body threw, and -3 means
        // parsing threw, so a parse failure overrides a read failure.
        var errCode=-1
        try {
            if (p1 != null) {
                jsonString = p1.string()
            }
        } catch (e: Exception) {
            errCode=-2
        }
        var accountManager: AccountManager? =null
        try {
            accountManager = GsonUtils.getGsonInstance()
                .fromJson(jsonString, AccountManager::class.java)
        } catch (e: Exception) {
            errCode=-3
        }
        if(accountManager!=null) {
            AccountManager.getSharedInstance().user.fillData(accountManager.user)
            AccountManager.getSharedInstance().user.actype = userActype
            AccountManager.getSharedInstance().booklist=accountManager.booklist
            AccountManager.getSharedInstance().saveToDB()
        }
        if(AccountManager.getSharedInstance().user?.uid!=null){
            MobclickAgent.onProfileSignIn(AccountManager.getSharedInstance().user?.uid)
        }
        if(jsonString?.contains("【_SvBrY_】")==true)  {
        }
        // This checks the shared instance, not the parsed result, so a uid already held from
        // earlier still lets login continue.
        if(AccountManager.getSharedInstance().user?.uid==null){
            asyncUI { UIUtils.showToast("数据解析出错，请重试（${errCode}）") }
            return
        }
        asyncUI {
            outer.outer.trySessionSucceed =true
            outer.outer.jumpToHomePage()
        }
    }
}

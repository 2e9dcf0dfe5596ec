/*
 * Handles the mail login response much like the third-party path. It parses the body into an
 * AccountManager, merges the user and book list into the shared instance and saves it. It then
 * reports sign-in to analytics and opens the home page. Read and parse failures are caught
 * silently, so they only show up as a missing uid, which sends the error through
 * MailLoginErrorCallback.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.User
import com.umeng.analytics.MobclickAgent
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * 保存AccountManager到本地
 */
internal class MailLoginResultCallback(private val outer: MailLoginCallback): Function1<ResponseBody?, Unit> {

    override fun invoke(p1: ResponseBody?) {
        var jsonString: String? =null
        try {
            if (p1 != null) {
                jsonString = p1.string()
            }
        } catch (e: Exception) {
        }
        var accountManager: AccountManager? =null
        try {
            accountManager = GsonUtils.getGsonInstance()
                .fromJson(jsonString, AccountManager::class.java)
        } catch (e: Exception) {
        }
        // A null body or a failed parse leaves the shared account untouched, and any uid it
        // already holds still decides what follows.
        if(accountManager!=null) {
            AccountManager.getSharedInstance().user.fillData(accountManager.user)
            // actype is always AC_BRAMENIX for this path.
            AccountManager.getSharedInstance().user.actype = User.AC_BRAMENIX
            AccountManager.getSharedInstance().booklist=accountManager.booklist
            AccountManager.getSharedInstance().saveToDB()
        }
        if(AccountManager.getSharedInstance().user?.uid!=null){
            MobclickAgent.onProfileSignIn(AccountManager.getSharedInstance().user?.uid)
        }
        if(jsonString?.contains("【_SvBrY_】")==true){
        }
        // Without a uid from this response the form is given back with an error, as a failed request is.
        if(AccountManager.getSharedInstance().user?.uid==null){
            MailLoginErrorCallback(outer).invoke(null, "数据解析出错，请重试")
            return
        }
        // The activity is updated through asyncUI, as in the third-party callback.
        asyncUI {
            outer.activity.trySessionSucceed = true
            outer.activity.jumpToHomePage()
        }

    }
}

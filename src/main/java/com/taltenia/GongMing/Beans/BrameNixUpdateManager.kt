/*
 * Compares the installed version name with a remotely configured version string. When the remote
 * version is newer, it shows a two-button alert over the current top activity, and the second
 * button opens the app's store page. The store page is first tried through a market URI, with a
 * web page as fallback.
 */
package com.taltenia.GongMing.Beans

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.utils.AppUtils

object BrameNixUpdateManager {


    private val packege = listOf("com.tencent.android.qqdownloader", "com.qihoo.appstore", "com.baidu.appsearch", "com.xiaomi.market", "com.huawei.appmarket",  "com.wandoujia.phoenix2", "com.oppo.market", "com.bbk.appstore")

    /**
     * It starts from the application context, so each intent needs FLAG_ACTIVITY_NEW_TASK; the
     * catch also covers the case where no installed activity handles the market scheme.
     */
    fun launchAppDetail() {

        try {
            val uri = Uri.parse("market://details?id=com.fenvozo.yan")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextUtils.getAppContext().startActivity(intent)
        }
        catch (ex: Exception) {
            val uri = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.fenvozo.yan")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextUtils.getAppContext().startActivity(intent)
        }

        // Reached only when one of the two launches did not throw.
        YYStatisManager.reportEvent("GoToStoreUpdate")

    }

    fun checkUpdate() {
        LogUtils.i("checkUpdate")
        val curversion = AppUtils.getVersionName()
        val apiversion = CMDManager.getSharedInstance().stringValueForCMD(
            "CMD_ADR_Version",
            null
        )
        // An update is offered only when both versions parse and the remote one is newer
        var checkOK = false
        apiversion?.let {
            if (it.length > 0) {
                val apiversion2 = it.toDoubleOrNull()
                val curversion2 = curversion.toDoubleOrNull()
                // Versions compare as decimals: remote "1.3" against current "1.2" gives 0.1,
                // which offers an update, while "1.10" parses as 1.1 and "1.2.3" fails to parse,
                // so no prompt appears.
                if (apiversion2 != null && curversion2 != null && apiversion2 - curversion2 >= 0.001) {
                    checkOK = true
                }
            }
        }

        if(checkOK) {
            val curTopActivity = (ContextUtils.getAppContext() as BaseApplication).curTopActivity()
            val curWindow = curTopActivity.window
            // Without a content view the method returns and reports no event.
            val attachParent = curWindow.decorView.findViewById<ViewGroup>(android.R.id.content)
                ?: return


            var alertView = YYAlertView(UIUtils.getContext())
            alertView.showInView(attachParent, "发现新版本", "更新新版本后，可获得更好的使用体验。","取消", "更新")
            // Index 1 is the second label, "更新"; any other index does nothing here.
            alertView.setOnClickAlertButtonAtIndex { alertView, index ->
                if (index == 1) {
                    //更新
                    launchAppDetail()
                }
            }

            YYStatisManager.reportEvent("ShowBrameNixUpdate")
        }
    }
}

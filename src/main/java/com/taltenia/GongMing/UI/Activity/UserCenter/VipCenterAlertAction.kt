/*
 * Alert button handler: pressing the button at index 1 opens VipCenterActivity, and other indexes
 * do nothing.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.content.Intent
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Component.YYAlertView
import bramenix.kyle.library_third.context.ContextUtils

internal val VipCenterAlertAction: (YYAlertView, Int) -> Unit = { _ , index ->
        if (index == 1) {
            // The activity is started from the app's current top activity, found by casting the
            // app context to BaseApplication.
            val baseApplication = ContextUtils.getAppContext() as BaseApplication
            val curActivity = baseApplication.curTopActivity()
            curActivity.startActivity(Intent(curActivity, VipCenterActivity::class.java))
        }
}

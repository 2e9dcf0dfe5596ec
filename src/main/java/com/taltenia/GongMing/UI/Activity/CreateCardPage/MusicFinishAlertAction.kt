/*
 * A singleton alert-button handler: when the button at index 1 is tapped, it opens the VIP center
 * from whatever activity the application reports as topmost. Every other index does nothing.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.content.Intent

import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Component.YYAlertView

import bramenix.kyle.library_third.context.ContextUtils

internal object MusicFinishAlertAction : (YYAlertView, Int) -> Unit {
    override fun invoke(alertView: YYAlertView, index: Int) {
        if (index == 1) {
            val app = ContextUtils.appContext as BaseApplication
            val top = app.curTopActivity()
            val intent = Intent(top, VipCenterActivity::class.java)
            top.startActivity(intent)
        }
    }
}

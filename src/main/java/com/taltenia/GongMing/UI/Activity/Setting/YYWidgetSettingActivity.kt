/*
 * Entry point for widget settings: reads the widget type from the launching intent into a shared
 * companion field, then either forwards to the launch screen or shows YYWidgetSettingFragment. The
 * forward path stores a YYPushMessage in YYPushHandler, starts YYLaunchScreenActivity and finishes
 * without setting any content view.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.content.Intent
import android.os.Bundle

import com.taltenia.GongMing.R
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.push.YYPushHandler
import com.taltenia.GongMing.push.YYPushMessage
import com.taltenia.GongMing.widget.YanWidgetType_Auto

class YYWidgetSettingActivity : YYFragmentActivity() {

    private var settingFragment: YYWidgetSettingFragment? = null

    companion object {
        /**
         * Shared across instances and read by YYWidgetSettingFragment as its starting tab index.
         * It keeps its last value until the next onCreate overwrites it, and it is null when the
         * intent had no extras.
         */
        var fromWidgetType: Int? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)
        super.onCreate(savedInstanceState)

        val extras = getIntent()?.getExtras()
        // With extras present this is never null: a missing key yields YanWidgetType_Auto.
        fromWidgetType = extras?.getInt("today_widget_set", YanWidgetType_Auto)

        // Opened from a widget without a running app: go through the launch screen first
        if (fromWidgetType != null && fromWidgetType!! >= 0 &&
            BaseApplication.activities().size <= 1) {
            YYPushHandler.message = YYPushMessage()
            YYPushHandler.message?.action = YYPushMessage.action_OpenWidgetSet
            YYPushHandler.message?.widgetType = fromWidgetType
            val intent = Intent(this, YYLaunchScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
            return
        }

        setContentView(R.layout.activity_common)

        settingFragment = YYWidgetSettingFragment()
        addFragmentToView(R.id.yy_common_activity_root, settingFragment)
    }
}

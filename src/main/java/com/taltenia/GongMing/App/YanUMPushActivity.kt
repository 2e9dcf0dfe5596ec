/*
 * Receives clicked Umeng push notifications and passes the message body to YYPushHandler. It then
 * finishes itself, first opening the launch screen when one or no activities are tracked.
 */
package com.taltenia.GongMing.App

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.push.YYPushHandler
import com.umeng.message.UmengNotifyClickActivity

class YanUMPushActivity : UmengNotifyClickActivity() {
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)

        // Reads the activity's own intent, not the intent parameter.
        val body = getIntent().getStringExtra("body")
        if (body != null && body.length > 0) {
            YYPushHandler.handlePushMessage(body)
        }
        // Runs as a main-looper task. overridePendingTransition(0, 0) removes the transition
        // animation when the launch screen opens.
        asyncUI {
            if (BaseApplication.activities().size <= 1) {
                //跳转app
                val intent = Intent(this, YYLaunchScreenActivity::class.java)
                startActivity(intent)
                this.overridePendingTransition(0, 0)
            }
            finish()
        }
    }
}

/*
 * Shows VipCenterFragment inside the shared single-root activity layout. When opened with extra
 * "today_widget" = 1 while BaseApplication lists at most one activity, it stores an open-VIP push
 * message in YYPushHandler, starts the launch screen in a new task and finishes itself.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.content.Intent
import android.os.Bundle

import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListDataSource
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.push.YYPushHandler
import com.taltenia.GongMing.push.YYPushMessage

class VipCenterActivity : YYFragmentActivity() {
    var dataSource : UserListDataSource? = null
    private var vipCenterFragment : VipCenterFragment? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // These window options are set before super.onCreate runs.
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(true)
        super.onCreate(savedInstanceState)

        intent?.let {
            it.extras?.let { 
                if (it.getInt("today_widget", 0) == 1) {
                    // One or fewer listed activities means no other screen of the app is open
                    // besides this one.
                    if (BaseApplication.activities().size <= 1) {
                        val msg = YYPushMessage()
                        msg.action = YYPushMessage.action_OpenVip
                        YYPushHandler.message = msg
                        var intent = Intent(this, YYLaunchScreenActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                        // Returning here skips setContentView, so the finishing activity builds no
                        // fragment.
                        return
                    }
                }
            }

        }

        setContentView(R.layout.activity_common)
        vipCenterFragment = VipCenterFragment()
        vipCenterFragment?.let {
            addFragmentToView(R.id.yy_common_activity_root, it)
        }
    }
}

/*
 * Hosts YYSettingFragment in the yy_ul_activity_root container of activity_userlist, with the same
 * window options as the other setting activities. It closes itself when a FinishSettingActivity
 * event arrives.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.os.Bundle

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.FinishSettingActivity
import com.taltenia.GongMing.UI.base.YYFragmentActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class YYSettingActivity : YYFragmentActivity() {

    private var settingFragment: YYSettingFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userlist)

        settingFragment = YYSettingFragment()
        addFragmentToView(R.id.yy_ul_activity_root, settingFragment)
    }

    /**
     * Delivered on the main thread, so finish() runs there whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishActivityEvent(event: FinishSettingActivity) {
        finish()
    }

}

/*
 * Hosts YYSetPushFragment in the yy_ul_activity_root container of activity_userlist, with
 * swipe-back and push animation on. The set* options are applied before super.onCreate runs.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.os.Bundle

import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class YYSetPushActivity : YYFragmentActivity() {

    private var settingFragment: YYSetPushFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userlist)

        settingFragment = YYSetPushFragment()
        addFragmentToView(R.id.yy_ul_activity_root, settingFragment)
    }
}

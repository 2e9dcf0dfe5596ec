/*
 * Shows the splash fragment in an activity that cannot be swiped away or closed with the back key,
 * and records in SplashManager when the splash is finished.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import android.os.Bundle
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.Utils.LogUtils

/**
 * 启动页activity
 */
class YYSplashActivity : YYFragmentActivity() {

    private var splashFragment: YYSplashFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.i("YYSplashActivity create")
        setSwipeBackEnable(false)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common)

        splashFragment = YYSplashFragment()
        addFragmentToView(R.id.yy_common_activity_root, splashFragment!!)
    }

    /**
     * Left empty so the back key cannot leave the splash.
     */
    override fun onBackPressed() {

    }

    override fun finish() {
        // The flag is set before finishing, and the no_anim pair replaces the default closing
        // transition.
        SplashManager.splashShowEnd = true
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
    }
}

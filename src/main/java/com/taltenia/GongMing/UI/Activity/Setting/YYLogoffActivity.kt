/*
 * Hosts the account-logoff flow by placing a YYLogoffFragment into the shared common layout.
 * Swipe-back and push animation are configured before the base activity is created, and the
 * fragment is then attached to the root container that later logoff screens also use.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.os.Bundle
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class YYLogoffActivity : YYFragmentActivity() {
    private lateinit var logoffFragment: YYLogoffFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base class's onCreate already sees these settings.
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common)
        logoffFragment = YYLogoffFragment()
        addFragmentToView(R.id.yy_common_activity_root, logoffFragment)
    }
}

/*
 * Hosts YYCrossFragment as this screen's only content, first turning on swipe-back, slide and push
 * transitions and turning off the transparent status bar and fade animation.
 */
package com.taltenia.GongMing.UI.Activity.TimeMachine

import android.os.Bundle
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class YYCrossActivity : YYFragmentActivity() {

    private lateinit var crossFragment: YYCrossFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(true)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)
        // These flags are set before super.onCreate, and the layout is inflated after it.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_collect)
        crossFragment = YYCrossFragment()
        // The fragment fills the yy_collect_root container of the shared collect layout.
        addFragmentToView(R.id.yy_collect_root,crossFragment)
    }
}

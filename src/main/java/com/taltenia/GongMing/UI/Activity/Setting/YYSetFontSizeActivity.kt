/*
 * Hosts YYSetFontFragment in the yy_collect_root container of the activity_collect layout, with
 * swipe-back and push animation on. The set* options are applied before super.onCreate, so they
 * are already in place when the base class's onCreate runs.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.os.Bundle

import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class YYSetFontSizeActivity : YYFragmentActivity() {

    private var settingFragment: YYSetFontFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect)

        settingFragment = YYSetFontFragment()
        addFragmentToView(R.id.yy_collect_root, settingFragment)
    }
}

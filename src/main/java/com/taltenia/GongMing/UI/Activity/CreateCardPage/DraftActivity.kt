/*
 * Hosts a DraftFragment in the common layout. It turns on swipe-back and the slide and push
 * animations before super.onCreate, then adds the fragment to the root container, where the draft
 * screen itself lives.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.os.Bundle

import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class DraftActivity : YYFragmentActivity() {

    private var draftFragment: DraftFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(true)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_common)

        draftFragment = DraftFragment()

        addFragmentToView(R.id.yy_common_activity_root, draftFragment)
    }
}

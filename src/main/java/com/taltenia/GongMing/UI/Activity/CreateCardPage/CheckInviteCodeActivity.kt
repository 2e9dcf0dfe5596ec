/*
 * Shows the invite-code screen by setting window behaviour before super.onCreate, inflating the
 * new-text-card layout and placing a CheckInvodeCodeFragment in its fragment container, where all
 * code entry and checking happen.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.os.Bundle

import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class CheckInviteCodeActivity : YYFragmentActivity() {

    private var codeFragment: CheckInvodeCodeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_textcard)

        codeFragment = CheckInvodeCodeFragment()
        addFragmentToView(R.id.yy_nt_fragment_container, codeFragment)
    }
}

/*
 * Screen that hosts a YYCouponFragment inside the shared activity_common layout.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.os.Bundle
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class YYCouponActivity : YYFragmentActivity() {
    private var couponFragment : YYCouponFragment? = null

    /**
     * These flags are set before super.onCreate runs. They turn on swipe-back and the push
     * animation, and turn off the slide and fade animations and the transparent status bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)
        super.onCreate(savedInstanceState)

        IntentExtraManager.fetchExtra("YYEnterPhoneActivity")


        // A new fragment is created on each onCreate and placed into the yy_common_activity_root
        // container.
        setContentView(R.layout.activity_common)
        this.couponFragment = YYCouponFragment()
        this.addFragmentToView(R.id.yy_common_activity_root, this.couponFragment)
    }
}

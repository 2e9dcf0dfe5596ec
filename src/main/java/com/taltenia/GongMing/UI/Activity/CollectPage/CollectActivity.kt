/*
 * Hosts a single CollectFragment. On creation it reads a CollectActivityConfig passed through
 * IntentExtraManager under the key "CollectActivity" and applies its animation flags before the
 * base onCreate. It then inflates the layout and gives the fragment the same config object.
 */
package com.taltenia.GongMing.UI.Activity.CollectPage

import android.os.Bundle

import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class CollectActivity : YYFragmentActivity() {

    private var collectFragment: CollectFragment? = null
    var config: CollectActivityConfig = CollectActivityConfig()

    override fun onCreate(savedInstanceState: Bundle?) {
        val configTmp = IntentExtraManager.fetchExtra("CollectActivity")
        // Any other type of extra, or no extra, leaves the default config in place.
        if (configTmp is CollectActivityConfig) {
            this.config = configTmp
        }

        this.setSwipeBackEnable(true)
        this.setUseSlideActivityAnimation(this.config.useSlideActivityAnimation)
        this.setTransparentStatusBar(false)
        this.setUseFadeAnimation(this.config.useFadeAnimation)

        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_collect)

        this.collectFragment = CollectFragment()
        this.collectFragment?.config = this.config
        this.addFragmentToView(R.id.yy_collect_root, this.collectFragment)
    }
}

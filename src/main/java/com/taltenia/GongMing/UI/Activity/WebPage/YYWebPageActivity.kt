/*
 * Hosts a single web page fragment in a swipe-back activity. Transition options are set before
 * super.onCreate, then a new fragment is attached to the layout root and handed the data source
 * that IntentExtraManager holds under this activity's key.
 */
package com.taltenia.GongMing.UI.Activity.WebPage

import android.os.Bundle
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

/**
 * 网页浏览主界面
 *
 */
class YYWebPageActivity : YYFragmentActivity() {
    private var yyWebPageFragment: YYWebPageFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userlist)

        yyWebPageFragment = YYWebPageFragment()
        addFragmentToView(R.id.yy_ul_activity_root, yyWebPageFragment!!)
        val obj = IntentExtraManager.fetchExtra("YYWebPageActivity")
        // If the extra is missing or of another type, the fragment keeps a null data source and
        // loads no page.
        if (obj is YYWebPageDataSource) {
            yyWebPageFragment?.dataSource = obj
        }
    }
}

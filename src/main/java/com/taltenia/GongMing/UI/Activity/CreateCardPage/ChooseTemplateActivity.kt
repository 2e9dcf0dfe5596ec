/*
 * Opens the template chooser. After setting swipe-back and push animation, it builds a
 * ChooseTemplateFragment, copies into it any parameters left under its own name in
 * IntentExtraManager, and adds it to the common root container.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.os.Bundle

import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class ChooseTemplateActivity : YYFragmentActivity() {

    private var chooseTemplateFragment: ChooseTemplateFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_common)

        chooseTemplateFragment= ChooseTemplateFragment()
        // 处理参数
        val chooseTemplate = IntentExtraManager.fetchExtra("ChooseTemplateActivity")
        // If nothing is stored, or the stored object is not a ChooseTemplateActivityDataSource,
        // the fragment keeps its defaults; a null isChangeLayout becomes false.
        if (chooseTemplate is ChooseTemplateActivityDataSource) {
            chooseTemplateFragment?.textCard = chooseTemplate.textCard
            chooseTemplateFragment?.isChangeLayout = chooseTemplate.isChangeLayout ?: false
        }
        // 处理参数完成

        addFragmentToView(R.id.yy_common_activity_root, chooseTemplateFragment)
    }
}

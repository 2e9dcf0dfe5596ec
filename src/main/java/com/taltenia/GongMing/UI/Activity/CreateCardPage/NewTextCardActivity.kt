/*
 * Hosts one of three card-editing fragments, chosen from a config fetched from IntentExtraManager
 * under the key "NewTextCardActivity". Type NewTopic gets a NewTopicFragment holding the card.
 * Type NewTopicComment gets a JoinTopicFragment given the card as its topic. Any other type gets a
 * NewTextCardFragment holding both config and card. A missing config also yields a plain
 * NewTextCardFragment. The chosen fragment goes into yy_nt_fragment_container.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.os.Bundle

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.UI.Activity.Topic.JoinTopicFragment
import com.taltenia.GongMing.UI.Activity.Topic.NewTopicFragment
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.UI.base.YYTitleFragment

class NewTextCardActivity: YYFragmentActivity() {
    private var newTextCardFragment: YYTitleFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val config = IntentExtraManager.fetchExtra("NewTextCardActivity") as NewTextCardActivityConfig?
        setSwipeBackEnable(false)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUsePushAnimation(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_textcard)
        if (config != null) {
            config?.apply {
                if (fragmentType == NewTextCardActType_NewTopic) {
                    val topicFragment = NewTopicFragment()
                    topicFragment.textCard = textCard
                    newTextCardFragment = topicFragment
                } else if (fragmentType == NewTextCardActType_NewTopicComment) {
                    val topicCommentFragment = JoinTopicFragment()
                    topicCommentFragment.topicCard = textCard
                    newTextCardFragment = topicCommentFragment
                } else {
                    val textCardFragment = NewTextCardFragment()
                    textCardFragment.newTextCardActivityConfig = this
                    textCardFragment.textCard = textCard
                    newTextCardFragment = textCardFragment
                }
            }
        } else {
            newTextCardFragment = NewTextCardFragment()
        }
        newTextCardFragment?.apply {
            addFragmentToView(R.id.yy_nt_fragment_container, this)
        }

    }

}

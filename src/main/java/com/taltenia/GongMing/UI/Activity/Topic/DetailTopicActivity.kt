/*
 * Hosts DetailTopicFragment and hands it the topic card from a TopicDetailPageDataSource stored in
 * IntentExtraManager under the key "DetailTopicActivity". It also logs an analytics event on
 * creation.
 */
package com.taltenia.GongMing.UI.Activity.Topic

import android.os.Bundle
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.umeng.analytics.MobclickAgent
import bramenix.kyle.library_third.context.ContextUtils

class DetailTopicActivity: YYFragmentActivity() {

    private var detailTopicFragment: DetailTopicFragment? = null
    var dataSource: TopicDetailPageDataSource? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        useSlideActivityAnimation = false
        transparentStatusBar = false
        useFadeAnimation = true
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_collect)
        detailTopicFragment = DetailTopicFragment()
        val tmp = IntentExtraManager.fetchExtra("DetailTopicActivity")
        // If the stored extra is missing or has another type, dataSource stays null and the
        // fragment receives a null topicCard.
        if (tmp is TopicDetailPageDataSource) {
            dataSource = tmp
        }

        detailTopicFragment?.topicCard = dataSource?.topicCard

        addFragmentToView(R.id.yy_collect_root, detailTopicFragment, false)

        MobclickAgent.onEvent(ContextUtils.getAppContext(), "TopicDetailVC")
    }
}

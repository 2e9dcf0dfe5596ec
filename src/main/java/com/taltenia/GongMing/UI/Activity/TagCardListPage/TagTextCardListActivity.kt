/*
 * Hosts one TagTextCardListFragment in this screen's root view and hands it a
 * TagTextCardListDataSource that a caller left in IntentExtraManager under this activity's key,
 * falling back to an empty default.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import android.os.Bundle
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class TagTextCardListActivity : YYFragmentActivity() {

    private var mTagTextCardListFragment: TagTextCardListFragment? = null
    private var dataSource = TagTextCardListDataSource()

    override fun onCreate(savedInstanceState: Bundle?) {
        this.setSwipeBackEnable(true)
        this.setUseSlideActivityAnimation(false)
        this.setTransparentStatusBar(false)
        this.setUseFadeAnimation(true)
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_tag_card_list)
        this.mTagTextCardListFragment = TagTextCardListFragment()
        this.addFragmentToView(R.id.cardlist_rootview, this.mTagTextCardListFragment!!)

        // If the stored extra is missing or of another type, the default data source from the
        // field initializer is kept, so the fragment still receives a non-null source.
        val o = IntentExtraManager.fetchExtra("TagTextCardListActivity")
        if (o is TagTextCardListDataSource) {
            dataSource = o
        }
        this.mTagTextCardListFragment?.dataSource = dataSource
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}

/*
 * Hosts a NoticeFragment in the detail-page layout. It then passes the fragment the
 * NoticeFragmentDataSource stored in IntentExtraManager under the key "NoticeActivity".
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import android.os.Bundle

import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class NoticeActivity: YYFragmentActivity() {

    private var noticeFragment : NoticeFragment? = null

    var dataSource : NoticeFragmentDataSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(true)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_page)

        noticeFragment = NoticeFragment()
        this.addFragmentToView(R.id.yy_detail_root,noticeFragment)

        val tmp = IntentExtraManager.fetchExtra("NoticeActivity")
        // The extra is kept only if it is a NoticeFragmentDataSource; for any other value,
        // dataSource stays null and nothing throws.
        if  (tmp is NoticeFragmentDataSource) {
            dataSource = tmp
        }

        // This runs after the fragment has been added, so the fragment is given a data source that
        // may be null.
        noticeFragment?.dataSource = dataSource

    }

}

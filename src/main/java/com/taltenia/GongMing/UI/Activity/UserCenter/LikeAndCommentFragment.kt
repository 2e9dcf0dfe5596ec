/*
 * Shows the signed-in user's own likes (同感) and comments as two tabs, each a MyCommentFragment fed
 * by its own NoticeFragmentDataSource built from the account's user. The likes tab loads itself,
 * and the comments tab loads only when it is first shown, through onFragmentShowAtIndex.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeFragmentDataSource
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeListType
import com.taltenia.GongMing.UI.Activity.fragments.YYCommonMultiTagFragment

class LikeAndCommentFragment : YYCommonMultiTagFragment() {

    /**
     * Set once the comments tab has been force-refreshed and never reset, so later visits to that
     * tab keep their rows.
     */
    private var hasRefreshFragment : Boolean = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setAddBackButton(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getMultiTitle(): ArrayList<String> = arrayListOf("同感", "评论")

    override fun initFragments() {
        val ds = NoticeFragmentDataSource().apply {
            this.autoRefresh = true
            this.listType = NoticeListType.JustMyLike
            this.title = ""
            this.user = AccountManager.getSharedInstance().user
            this.hideTitleView = true
        }
        val ds2 = NoticeFragmentDataSource().apply {
            // The comments tab does not load here; onFragmentShowAtIndex starts its first load.
            this.autoRefresh = false
            this.listType = NoticeListType.JustMyComment
            this.title = ""
            this.user = AccountManager.getSharedInstance().user
            this.hideTitleView = true
        }
        for (source in arrayListOf(ds, ds2)) {
            val fragment = MyCommentFragment()
            fragment.dataSource = source
            fragmentArray.add(fragment )
        }
    }

    override fun onBackPress(): Boolean {
        return false
    }

    /**
     * Index 0 is the likes tab and returns at once; showing index 1 the first time sets the flag
     * and calls forceRefresh, and any later show returns early.
     */
    override fun onFragmentShowAtIndex(index: Int) {
        //同感，评论
        if (index <= 0) return
        if (hasRefreshFragment) return
        if (index < fragmentArray.size) {
            hasRefreshFragment = true
            val f = fragmentArray[index]
            if (f is MyCommentFragment) {
                f.forceRefresh()
            }
        }
    }
}

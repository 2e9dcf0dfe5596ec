/*
 * Loads one user's likes or comments by building request parameters and handing them to
 * RefreshTask for pull-to-refresh or to LoadMoreTask for paging. Key u carries the user's uid,
 * ml=1 asks for likes and mc=1 for comments.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeFragment
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeListType

class MyCommentFragment : NoticeFragment() {
    /**
     * 下拉刷新
     */
    override fun onRefresh() {
        val param = HashMap<String, Any?>().apply {
            put("u", dataSource?.user?.uid)
            if (dataSource?.listType == NoticeListType.JustMyLike) {
                put("ml", 1)
            } else if (dataSource?.listType == NoticeListType.JustMyComment) {
                put("mc", 1)
            }
        }
        asyncDispatch(RefreshTask(this, param))
    }

    /**
     * 加载更多
     */
    override fun onLoadMore() {
        val param = HashMap<String, Any?>().apply {
            // ltid sends the commentid of the last loaded row as the paging point; a null list
            // sends null.
            put("ltid", (dataSource?.commentList)?.last()?.commentid)
            put("u", dataSource?.user?.uid)
            if (dataSource?.listType == NoticeListType.JustMyLike) {
                put("ml", 1)
            } else if (dataSource?.listType == NoticeListType.JustMyComment) {
                put("mc", 1)
            }
        }
        asyncDispatch(LoadMoreTask(this, param))
    }
}

/*
 * Replaces the comment list with the first page of the selected list type. In LikeAndComment mode
 * it also inserts placeholder rows and updates the card's justCommentCount. pageSize records how
 * many plain comments arrived and decides whether loading more is allowed. The list is rebuilt off
 * the UI thread, and the swap, the adapter notification, the title update and the end of the
 * pull-to-refresh run together inside asyncUI. On a parse or network failure, the spinner stops
 * and the old list stays.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.Beans.CommentList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * 下拉刷新评论列表（第一页）。
 * 同感与感悟：最前面是感悟数那一行，有热门感悟时接着是热门感悟和“查看全部热门感悟”一行，再后面是同感与感悟；
 * 只看感悟：只有感悟；只看热门感悟：只有热门感悟，不再加载更多。
 */
class OnRefreshTask(private val fragment: CommentFragment) : () -> Unit {
    override fun invoke() {
        val listType = fragment.dataSource?.listType ?: CommentListType.LikeAndComment
        // JustComment and JustHotComment share the comment-only endpoint and differ only in which
        // part of the result is kept.
        val url = if (listType == CommentListType.LikeAndComment) YYHttpRequestUtils.url_GetTextCardComment else YYHttpRequestUtils.url_GetJustComment
        // No ltid is sent, so the server returns the first page.
        val params = hashMapOf("cardid" to (fragment.dataSource?.textCard?.textcardid ?: ""))
        YYHttpRequestUtils.getRequestForRspBody(url, YYHttpRequestUtils.BASE_URL, params, { body ->
            val result: CommentList? = try {
                GsonUtils.getGsonInstance().fromJson(body?.string(), CommentList::class.java)
            } catch (e: Exception) {
                asyncUI {
                    fragment.mPtrFrameLayout?.refreshComplete()
                    YYToast.makeText(UIUtils.getContext(), YYHttpRequestUtils.SERVER_ERR_STRING, 1000).show()
                }
                // After a parse failure, the spinner stops and the existing list is left
                // unchanged.
                return@getRequestForRspBody
            }
            val list = ArrayList<Comment>()
            // pageSize counts only plain comments. It stays 0 for the hot-only list and for a null
            // result.
            var pageSize = 0
            // A null result builds an empty list. The old list is then cleared and further loading
            // is disabled.
            if (result != null) {
                when (listType) {
                    CommentListType.JustHotComment -> list.addAll(result.hotlist)
                    CommentListType.JustComment -> {
                        list.addAll(result.commentlist)
                        pageSize = result.commentlist.size
                    }
                    CommentListType.LikeAndComment -> {
                        // justCommentCount is written only in this mode, from result.count.
                        fragment.dataSource?.textCard?.justCommentCount = result.count
                        // The count row always comes first, even with zero comments. For example,
                        // 2 hot and 3 plain comments give [count, h1, h2, view-all, c1, c2, c3]:
                        // seven rows with pageSize 3.
                        list.add(Comment().apply { isCommentCountItem = true })
                        if (result.hotlist.size > 0) {
                            list.addAll(result.hotlist)
                            list.add(Comment().apply { isViewAllHotItem = true })
                        }
                        list.addAll(result.commentlist)
                        pageSize = result.commentlist.size
                    }
                }
            }
            // Placeholder rows are not real comments, so they get no zan state.
            list.forEach {
                if (!it.isCommentCountItem && !it.isViewAllHotItem) {
                    fragment.fillCommentZanState(it)
                }
            }
            asyncUI {
                fragment.dataSource?.commentList?.clear()
                fragment.dataSource?.commentList?.addAll(list)
                // The noMoreData flag is reset on every refresh, and the check below may set it
                // again.
                fragment.adapter?.noMoreData = false
                // 热门感悟只有一页；其余列表第一页为空即没有更多
                if (listType == CommentListType.JustHotComment || pageSize <= 0) {
                    fragment.onNoMoreData()
                }
                fragment.adapter?.notifyDataSetChanged()
                // The title is updated after the new data is in place.
                fragment.updateTitle()
                fragment.mPtrFrameLayout?.refreshComplete()
            }
        }, { _, errString ->
            asyncUI {
                fragment.mPtrFrameLayout?.refreshComplete()
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
            }
        })
    }
}

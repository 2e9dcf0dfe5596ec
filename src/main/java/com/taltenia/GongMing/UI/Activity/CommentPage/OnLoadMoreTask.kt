/*
 * Fetches the next page of comments for the current card and appends it to the fragment's list.
 * Paging is keyed on the last real comment, and the zan state of the new items is filled before
 * they reach the UI. Every list change and adapter notification runs inside asyncUI. On both parse
 * failure and network error, onLoadMoreFailed is called and a toast is shown.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.CommentList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * 加载下一页评论：ltid 为列表中最后一条评论的 commentid，返回空页即没有更多。
 */
class OnLoadMoreTask(private val fragment: CommentFragment) : () -> Unit {
    override fun invoke() {
        // With no data source, the task falls back to the mixed like-and-comment list.
        val listType = fragment.dataSource?.listType ?: CommentListType.LikeAndComment
        // JustComment and JustHotComment both page through the comment-only endpoint.
        val url = if (listType == CommentListType.LikeAndComment) YYHttpRequestUtils.url_GetTextCardComment else YYHttpRequestUtils.url_GetJustComment
        // The count row and the view-all-hot row are skipped because they carry no server id. For
        // example, with [count row, hot A, view-all row, comment B], ltid is B's commentid.
        val last = fragment.dataSource?.commentList?.lastOrNull { !it.isCommentCountItem && !it.isViewAllHotItem }
        val params = hashMapOf("cardid" to (fragment.dataSource?.textCard?.textcardid ?: ""))
        // If there is no real comment yet, ltid is left out, and the request asks for the same
        // page a refresh would.
        if (last?.commentid != null) {
            params["ltid"] = last.commentid
        }
        YYHttpRequestUtils.getRequestForRspBody(url, YYHttpRequestUtils.BASE_URL, params, { body ->
            val result: CommentList? = try {
                GsonUtils.getGsonInstance().fromJson(body?.string(), CommentList::class.java)
            } catch (e: Exception) {
                asyncUI {
                    fragment.onLoadMoreFailed()
                    YYToast.makeText(UIUtils.getContext(), YYHttpRequestUtils.SERVER_ERR_STRING, 1000).show()
                }
                // After a parse failure, only the failure UI is scheduled; the list is not
                // touched.
                return@getRequestForRspBody
            }
            // A null result or a null list counts as an empty page, which marks the end below.
            val more = result?.commentlist ?: ArrayList()
            more.forEach { fragment.fillCommentZanState(it) }
            asyncUI {
                fragment.dataSource?.commentList?.addAll(more)
                fragment.onLoadMoreSuccess()
                // onLoadMoreSuccess runs before onNoMoreData, so an empty page first ends the
                // loading state and then locks further loading.
                if (more.size <= 0) {
                    fragment.onNoMoreData()
                }
                fragment.adapter?.notifyDataSetChanged()
            }
        }, { _, errString ->
            asyncUI {
                fragment.onLoadMoreFailed()
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
            }
        })
    }
}

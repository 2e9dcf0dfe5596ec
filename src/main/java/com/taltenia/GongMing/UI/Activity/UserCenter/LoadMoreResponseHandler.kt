package com.taltenia.GongMing.UI.Activity.UserCenter

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.CommentList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * On a parse failure it shows a toast and reports the failure on the UI thread, then returns
 * before the list is changed.
 */
internal class LoadMoreResponseHandler(private val task: LoadMoreTask) : Function1<ResponseBody?, Unit> {
        override fun invoke(responseBody: ResponseBody?) {
            val commentList: CommentList? = try {
                GsonUtils.getGsonInstance().fromJson(responseBody?.string(), CommentList::class.java)
            } catch (e: Exception) {
                asyncUI {
                    YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                    task.fragment.onLoadMoreFailed()
                }
                return
            }
            commentList?.let { clist ->
                if (task.fragment.dataSource?.user != null) {
                    // 评论的作者即为该用户
                    clist.commentlist.forEach {
                        it.creator = task.fragment.dataSource?.user
                    }
                }
            }

            // The list is changed on the UI thread, where the adapter reads it.
            asyncUI {
                // The size is taken before appending, so the notify below covers only the new
                // rows. For example, 20 loaded plus 5 new gives notifyItemRangeInserted(20, 5).
                // commentList must be non-null here.
                val oldSize = task.fragment.dataSource?.commentList?.size!!

                commentList?.let {
                    task.fragment.dataSource?.commentList?.addAll(it.commentlist)
                }

                task.fragment.onLoadMoreSuccess()
                when {
                    // A missing body or a page of fewer than 5 comments ends paging.
                    commentList == null || commentList.commentlist.size < 5 -> task.fragment.onNoMoreData()
                }
                //定点刷新
                // The footer row stays last: it is not among the inserted rows, and it is rebound
                // so that it shows the no-more-data state.
                val itemCount = task.fragment.adapter?.itemCount ?: throw NullPointerException()
                task.fragment.adapter?.notifyItemRangeInserted(oldSize, itemCount - 1 - oldSize)
                task.fragment.adapter?.notifyItemChanged(itemCount - 1)
            }
        }
    }

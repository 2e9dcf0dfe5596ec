/*
 * Turns a refresh response into the first page of the fragment's list. The JSON is parsed on the
 * calling thread, and all list and view changes run inside asyncUI, where the old rows are
 * replaced, each comment gets the viewed user as creator, and the adapter is redrawn.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.Beans.CommentList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils

internal class RefreshResponseHandler(private val task: RefreshTask) : Function1<ResponseBody?, Unit> {
    override fun invoke(responseBody: ResponseBody?) {
        val commentList: CommentList? = try {
            GsonUtils.getGsonInstance().fromJson(responseBody?.string(), CommentList::class.java)
        } catch (e : Exception ) {
            asyncUI {
                task.fragment.ptrFrameLayout?.refreshComplete()
                YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
            }
            return
        }

        // The list is changed on the UI thread, where the adapter reads it.
        asyncUI {
            task.fragment.dataSource?.commentList?.clear()
            // The clear runs first so that an existing list is reused; only a missing list is
            // replaced by a new empty one.
            if (task.fragment.dataSource?.commentList == null) {
                task.fragment.dataSource?.commentList = ArrayList<Comment>()
            }

            commentList?.let { clist ->
                if (task.fragment.dataSource?.user != null) {
                    // 评论的作者即为该用户
                    clist.commentlist.forEach {
                        it.creator = task.fragment.dataSource?.user
                    }
                }
            }

            commentList?.let {
                task.fragment.dataSource?.commentList?.addAll(it.commentlist)
            }
            // Fewer than 20 rows means paging stops; for example, 12 comments, or 0 when the body
            // parsed to null, both call onNoMoreData.
            if ((task.fragment.dataSource?.commentList ?: throw NullPointerException()).size < 20) {
                task.fragment.onNoMoreData()
            }
            task.fragment.ptrFrameLayout?.refreshComplete()
            // The adapter is notified for an empty page too, so the cleared rows go.
            task.fragment.adapter?.notifyDataSetChanged()
        }
    }
}

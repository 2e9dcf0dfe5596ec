/*
 * Handles the response body of a user-list load-more request for the fragment held by
 * UserLoadMoreAction, parsing it into UserList. Parsed users are appended to userListDataSource
 * and the adapter range is refreshed. A parse failure shows a toast and resets the loading state.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.UserList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils

internal class UserLoadMoreBodyHandler constructor(val task: UserLoadMoreAction) : (ResponseBody?) -> Unit {
    override fun invoke(body: ResponseBody?){
        var userList: UserList? = null

        try {
            userList = GsonUtils.gsonInstance.fromJson(body?.string(), UserList::class.java)
        } catch (e: Exception) {
            asyncUI {
                YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                // On a parse failure the dot loading indicator is hidden and loading is cleared before returning.
                task.fragment.showDotloading(false)
                task.fragment.userAdapter?.isLoadingMore = false
            }

            return
        }

        // Taken before the append, which happens later inside asyncUI, so the refreshed range
        // starts at the previous last item.
        val oldCount = task.fragment.userListDataSource.userList.size - 1

        asyncUI { userList?.let { userList ->
            task.fragment.userListDataSource?.userList?.addAll(userList!!.userlist)

            // A page of fewer than 10 users ends paging; a page of exactly 10 leaves noMoreData
            // unchanged.
            if (userList.userlist.size < 10){
                task.fragment.userAdapter?.noMoreData = true
            }

            if (userList.moreextra != null) {
                task.fragment.userListDataSource?.moreextra = userList.moreextra
            }
        } }
        // This runs even when userList is null, so isLoadingMore is cleared after any parsed
        // response.
        asyncUI {
            task.fragment.userAdapter?.isLoadingMore = false
            if (task.fragment.userAdapter != null) {
                task.fragment.userAdapter?.notifyItemRangeChanged(oldCount, task.fragment.userAdapter!!.getItemCount() - oldCount)
            }
        }
    }
}

/*
 * Parses a load-more response into a UserList and, on the UI queue, appends it to the fragment's
 * data source. It then releases the loading flag and marks the end of data when a page is short.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.UserList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils

class LoadMoreResponseHandler(val fragment: UserListFragment) : (ResponseBody?) -> Unit {
    override fun invoke(p1: ResponseBody?) {
        var userList: UserList? = null

        try {
            val str = p1?.string()
            // A null body gives a null string, which Gson turns into a null userList rather than
            // an exception; that case is treated below as no more data.
            userList = GsonUtils.getGsonInstance().fromJson(str, UserList::class.java)
        } catch (e: Exception) {
            asyncUI {
                val toast = YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000)
                toast.show()

                fragment.onLoadMoreFailed()
            }

            return
        }

        val adapter = fragment.adapter!!
        // Example: 21 items before the append give oldsize 20; after 10 more users arrive, the
        // adapter is notified for the 11 items from 20 to 30.
        val oldsize = adapter.itemCount - 1

        asyncUI {
            // 刷新列表
             fragment.onLoadMoreSuccess()
            if (userList != null) {
                fragment.dataSource?.userList?.addAll(userList.userlist)
            }

            if (userList?.moreextra != null) {
                fragment.dataSource?.moreextra = userList.moreextra
            }

            if (userList != null) {
                // Fewer than 10 users in a page is taken as the last page, which stops tryLoadMore
                // from starting new requests.
                if (userList.userlist.size < 10) {
                    fragment.onNoMoreData()
                }
            } else {
                fragment.onNoMoreData()
            }

            fragment.adapter?.run { notifyItemRangeChanged(oldsize, this.itemCount - oldsize) }
        }
    }
}

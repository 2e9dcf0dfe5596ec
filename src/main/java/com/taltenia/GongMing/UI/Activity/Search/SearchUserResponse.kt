/*
 * Parses a user search response body into a UserList. On the UI thread it replaces the fragment's
 * user list with the parsed users, sets the adapter's no-more-data flag and stores the load-more
 * extra, then hides the dot loading and notifies the adapter. A parse exception instead shows a
 * retry toast and stops.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.UserList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils

class SearchUserResponse(
        val action: SearchUserAction
) : (ResponseBody?) -> Unit {
    override fun invoke(body: ResponseBody?) {
        val fragment = action.fragment
        val userList =
                try {
                    GsonUtils.getGsonInstance().fromJson(body?.string(), UserList::class.java)
                } catch (e: java.lang.Exception) {
                    asyncUI {
                        YYToast.makeText(
                                UIUtils.getContext(),
                                "Sorry, 请重试",
                                1000
                        ).show()
                        fragment.showDotloading(false)
                    }
                    return
                }


        asyncUI {
            // When userList is null, the old list is kept and only the loading and notify steps
            // run.
            if (null != userList) {
                //清空列表
                fragment.userListDataSource?.userList?.clear()
                fragment.userListDataSource?.userList?.addAll(userList.userlist)
                // Example: 7 users set noMoreData to true, while 10 set it to false.
                fragment.userAdapter?.noMoreData = fragment.userListDataSource?.userList?.size!! < 10
                if (null != userList.moreextra) {
                    fragment.userListDataSource?.moreextra = userList.moreextra
                }
            }
            fragment.showDotloading(false)
            fragment.userAdapter?.notifyDataSetChanged()
        }
    }

}

/*
 * Fetches the next page of user search results from url_Search and appends it to the fragment's
 * user list. The success callback parses a UserList, then inside asyncUI adds the users, stores
 * moreextra, flags noMoreData on a short page and refreshes the adapter from the old last index.
 * The error callback clears isLoadingMore, hides the dot loader and shows errString.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.UserList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils
import java.io.IOException

/** Requests the next page of user search results and appends it to the user list. */
class UserLoadMoreRequest(private val fragment: YYSearchFragment_YanYan) : Function0<Unit> {
    override fun invoke() {
        YYHttpRequestUtils.getRequestForRspBody(
            YYHttpRequestUtils.url_Search,
            YYHttpRequestUtils.BASE_URL,
            fragment.userListDataSource!!.getLoadMoreParams(),
            { rspBody: ResponseBody? ->
                var userList: UserList? = null
                try {
                    val str: String? = rspBody?.string()
                    userList = GsonUtils.gsonInstance.fromJson(
                        str,
                        UserList::class.java
                    )
                } catch (e: Exception) {
                    asyncUI {
                        YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                        fragment.showDotloading(false)
                    }
                    return@getRequestForRspBody
                }
                asyncUI {
                    // This is read inside asyncUI before addAll, so it is the old last index. With
                    // 20 users it is 19; if itemCount is 30 afterwards, 11 items from 19 are
                    // refreshed.
                    val startIndex = fragment.userListDataSource!!.userList.size - 1

                    userList?.apply {
                        fragment.userListDataSource?.userList?.addAll(this.userlist)
                        // A page with fewer than 10 users is the last one
                        if (this.userlist.size < 10) {
                            fragment.userAdapter?.noMoreData = true
                        }
                        // moreextra is replaced only when the page carries one; otherwise the
                        // previous value is kept for the next request.
                        if (this.moreextra != null) {
                            fragment.userListDataSource?.moreextra = this.moreextra
                        }
                    }

                    // This runs for a null userList too, so the loading state is always cleared
                    // once the response is handled.
                    fragment.userAdapter?.isLoadingMore = false
                    if (fragment.userAdapter != null) {
                        fragment.userAdapter?.notifyItemRangeChanged(
                            startIndex,
                            fragment.userAdapter!!.itemCount - startIndex
                        )
                    }
                }
            },
        ) { e: IOException?, errString: String ->
            asyncUI {
                fragment.userAdapter?.isLoadingMore = false
                fragment.showDotloading(false)
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
            }
        }
    }
}

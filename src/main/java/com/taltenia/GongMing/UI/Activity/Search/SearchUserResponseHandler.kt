/*
 * Turns a user-search response body into a UserList and applies it to the fragment inside asyncUI.
 * If parsing throws, it shows a retry toast, stops loading and returns instead.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.UserList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils

class SearchUserResponseHandler(private val request: SearchUserRequest) : (ResponseBody?) -> Unit {
    override fun invoke(body: ResponseBody?) {
        val responseBody = try {
            GsonUtils.gsonInstance.fromJson(body?.string(), UserList::class.java)
        }catch (e : Exception){
            asyncUI {
                YYToast.makeText(UIUtils.getContext(),"Sorry, 请重试",
                    1000).show()
                request.fragment.showDotloading(false)
            }
            return
        }
        asyncUI {
            // If parsing gives null, the current list is kept, but loading still stops and the
            // adapter is still refreshed.
            if (responseBody != null) {
                request.fragment.userListDataSource?.userList?.clear()
                request.fragment.userListDataSource?.userList?.addAll(responseBody.userlist)
                // fewer than a page of results means there is nothing more to load
                if (request.fragment.userListDataSource?.userList?.size!! < 10) {
                    // For example, 7 users set noMoreData, while exactly 10 leave it unchanged
                    // rather than resetting it to false.
                    request.fragment.userAdapter?.noMoreData = true
                }
                // moreextra is only overwritten when the response carries one, so a missing value
                // keeps the previous one.
                responseBody.moreextra?.let { request.fragment.userListDataSource?.moreextra = it }
            }
            request.fragment.showDotloading(false)
            request.fragment.userAdapter?.notifyDataSetChanged()
        }

    }


}

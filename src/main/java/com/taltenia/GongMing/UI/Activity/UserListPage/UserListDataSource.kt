/*
 * Holds the state behind a paged user list: which kind of list it is, whose list it is, a search
 * word, paging tokens and the users loaded so far. The screen gets the endpoint from getHttpURL,
 * sends getRefreshParams for the first page and getLoadMoreParams for each later page.
 * getLoadMoreParams reads the last user and the list size, so userList must already hold the
 * earlier pages. clearNoShieldUser prunes the list on the shield screen only.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils

class UserListDataSource {
    var type : UserListType = UserListType.Fans
    var user: User? = null
    var searchWord: String? = null
    var refreshextra: String? = null
    var moreextra: String? = null
    var userList: ArrayList<User> = ArrayList()
    var autoRefresh: Boolean = true

    /**
     * The Shield kind always gets its fixed heading; every other kind returns whatever was stored
     * here.
     */
    var title : String = " "
        get() {
            when (type) {
                UserListType.Shield -> {
                    return "屏蔽管理"
                }
                else -> {}
            }
            return field
        }

    fun getHttpURL() : String {
        when (type) {
            UserListType.Fans -> return YYHttpRequestUtils.url_GetFollowers
            UserListType.Followings -> return YYHttpRequestUtils.url_GetWriters
            UserListType.Shield -> return YYHttpRequestUtils.url_GetMyShieldUser
            else -> {}
        }
        // Search falls through to here, so it has no endpoint and gets an empty string.
        return ""
    }

    fun getRefreshParams() : HashMap<String, String> {
        var result = HashMap<String, String>()
        user?.uid?.let { result.put("uid", it.toString()) }
        // A null or blank search word is left out, so no empty "u" is sent.
        searchWord?.takeIf { !it.isNullOrBlank() }?.let {
            searchWord?.let { result.put("u", it) }
        }
        refreshextra?.let { result.put("refreshextra", it) }
        return result
    }

    fun getLoadMoreParams() : HashMap<String, String> {
        var params = getRefreshParams()
        // With an empty list, the load-more parameters are exactly the refresh parameters, with no
        // cursor or offset.
        if (userList.size > 0) {
            // Cursor taken from the last user's follow time; it is skipped when that time is null.
            userList.last().followdatetime?.let { params.put("datetime", DateTimeUtils.stringFromDate(it)) }
            searchWord?.takeIf { !it.isNullOrBlank() }?.let {
                searchWord?.let { params.put("u", it) }
            }
            // Offset equals the count already loaded: after 20 users it sends "i" = "20".
            params.put("i", userList.size.toString())
            moreextra?.let { params.put("moreextra", it) }
        }
        return params
    }

    fun clearNoShieldUser() {
        if (type != UserListType.Shield) {
            return
        }
        var needRemove = ArrayList<User>()
        for (item in userList) {
            if (item.shield == 0) {
                needRemove.add(item)
            }
        }
        userList.removeAll(needRemove)
    }
}

/*
 * Kinds of user list; the kind picks the endpoint and title.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

enum class UserListType {
    Fans,
    Followings,
    Search,
    Shield
}

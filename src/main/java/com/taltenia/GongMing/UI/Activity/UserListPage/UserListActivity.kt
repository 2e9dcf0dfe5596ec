/*
 * Shows a user list. A UserListFragment is added to yy_ul_activity_root, then the
 * UserListDataSource stored under "UserListActivity" is fetched from IntentExtraManager and passed
 * to that fragment.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import android.os.Bundle

import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class UserListActivity: YYFragmentActivity() {

    private var userListFragment: UserListFragment? = null
    var dataSource: UserListDataSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        swipeBackEnable = true
        useSlideActivityAnimation = false
        transparentStatusBar = false
        useFadeAnimation = true

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_userlist)

        userListFragment = UserListFragment()
        // The fragment is added before its dataSource is assigned at the end of onCreate.
        userListFragment?.let {
            addFragmentToView(R.id.yy_ul_activity_root, it)
        }

        (IntentExtraManager.fetchExtra("UserListActivity") as? UserListDataSource)?.let {
            dataSource = it
        }
        // The safe cast leaves dataSource null when the extra is missing or has another type, and
        // the fragment then receives null.
        userListFragment?.dataSource = dataSource
    }
}

/*
 * Opens a user's profile screen. The User stored under "UserCenterActivity" is fetched from
 * IntentExtraManager and handed to a new UserCenterFragment, which has a back button and auto
 * refresh turned on and is placed in usercenter_activity_root.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.os.Bundle

import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class UserCenterActivity: YYFragmentActivity() {

    private var userCenterFragment: UserCenterFragment? = null
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // These flags are assigned before super.onCreate, so they are already set while the base
        // onCreate runs.
        swipeBackEnable = true
        useSlideActivityAnimation = false
        transparentStatusBar = false

        super.onCreate(savedInstanceState)

        // The cast is `as User?`, so a missing extra leaves user null, but a stored object of
        // another type throws ClassCastException.
        user = IntentExtraManager.fetchExtra("UserCenterActivity") as User?
        setContentView(R.layout.activity_user_center)

        userCenterFragment = UserCenterFragment()
        userCenterFragment?.setAddBackButton(true)
        userCenterFragment?.user = user
        userCenterFragment?.autoRefresh = true
        userCenterFragment?.let {
            addFragmentToView(R.id.usercenter_activity_root, it)
        }
    }
}

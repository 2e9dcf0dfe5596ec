/*
 * Success callback that sets the cached user's shield to 0, then reloads through the fragment's
 * refresh frame, which must be set.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

/**
 * 取消屏蔽成功：本地标为未屏蔽（0）后刷新主页。
 */
internal class ShieldUserCallback(private val action: RightIconClickAction) : () -> Unit {
    override fun invoke() {
        action.fragment.user?.shield = 0
        action.fragment.onRefresh(action.fragment.mPtrFrameLayout!!)
    }
}

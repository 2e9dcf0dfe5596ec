/*
 * Called back by shieldUser; it records shield 2 on the user and reruns the fragment's refresh.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

internal class BlackConfirmCallback(private val action:BlackConfirmAction) : () -> Unit {
    override fun invoke() {
        action.fragment.user?.shield = 2
        action.fragment.onRefresh(action.fragment.mPtrFrameLayout!!)
    }

}

/*
 * Called back by shieldUser; it records shield 1 on the user and reruns the fragment's refresh.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

internal class ShieldConfirmCallback(private val action:ShieldConfirmAction) : () -> Unit {
    override fun invoke() {
        action.fragment.user?.shield = 1
        action.fragment.onRefresh(action.fragment.mPtrFrameLayout!!)
    }

}

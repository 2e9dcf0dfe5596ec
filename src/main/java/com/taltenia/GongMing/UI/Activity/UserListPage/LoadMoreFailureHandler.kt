/*
 * Reports a failed load-more request: on the UI queue it toasts the error text and calls
 * onLoadMoreFailed, which clears the loading flag so the next scroll to the end can retry.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

class LoadMoreFailureHandler(val fragment: UserListFragment) : (IOException?, String) -> Unit {
    override fun invoke(p1: IOException?, p2: String) {
        asyncUI {
            val toast = YYToast.makeText(UIUtils.getContext(), p2, 1000)
            toast.show()

            fragment.onLoadMoreFailed()
        }
    }
}

/*
 * Handles a failed refresh request on the UI queue by closing the pull-to-refresh header and
 * toasting the error text; the adapter's loading flags are left as they are.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

class RefreshFailureHandler(private val fragment: UserListFragment) : (IOException?, String) -> Unit {
    override fun invoke(p1: IOException?, p2: String) {
        asyncUI {

            fragment.ptrFrameLayout?.refreshComplete()
            val toast = YYToast.makeText(UIUtils.getContext(), p2, 1000)
            toast.show()


        }
    }
}

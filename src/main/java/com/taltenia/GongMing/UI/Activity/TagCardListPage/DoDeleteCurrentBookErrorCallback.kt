/*
 * Handles a failed delete-book request by ignoring the IOException and, inside asyncUI, stopping
 * the fragment's loading dots and showing errString in a toast.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

class DoDeleteCurrentBookErrorCallback(
    private val outer: DeleteBookRequest
) : (IOException?, String) -> Unit {
    override fun invoke(e: IOException?, errString: String) {
        asyncUI {
            outer.fragment.showDotloading(false)
            YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
        }
    }
}

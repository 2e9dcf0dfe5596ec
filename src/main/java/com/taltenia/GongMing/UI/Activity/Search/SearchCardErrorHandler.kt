/*
 * Handles a failed search-card request by showing errString as a toast and turning off the
 * fragment's dot loading indicator, both inside one asyncUI block.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

class SearchCardErrorHandler (private val request : SearchCardRequest) : (IOException?, String) -> Unit {
    override fun invoke(e: IOException?, errString: String) {
        asyncUI {

            YYToast.makeText(UIUtils.getContext(),errString,
                1000).show()
            request.fragment.showDotloading(false)
        }
    }
}

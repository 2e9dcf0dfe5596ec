/*
 * Handles a failed user search. Inside one asyncUI block it hides the fragment's dot loading
 * indicator first, then shows errString as a toast.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

class SearchUserErrorHandler(private val request : SearchUserRequest) : (IOException?, String) -> Unit {
    override fun invoke(e: IOException?, errString: String) {
        asyncUI {
            request.fragment.showDotloading(false)
            YYToast.makeText(UIUtils.getContext(), errString,
                1000).show()
        }
    }

}

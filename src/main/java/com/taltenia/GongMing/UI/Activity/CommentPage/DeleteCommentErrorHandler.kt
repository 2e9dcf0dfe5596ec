/*
 * When a comment delete fails, this switches to the UI thread, shows errString as a toast and
 * hides the fragment's dot loading indicator. The IOException itself is not used.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

class DeleteCommentErrorHandler(private val callback: DeleteCommentCallback): Function2<IOException?,String,Unit> {
    override fun invoke(e: IOException?, errString: String) {
        asyncUI {
            YYToast.makeText(UIUtils.getContext(),errString,1000).show()
            callback.fragment.showDotloading(false)
        }
    }
}

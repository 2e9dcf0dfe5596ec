/*
 * Restores the collect bar after a failed collect request: on the UI thread it re-enables the
 * bottom text, resets it to the selected book's label and toasts the error string.
 */
package com.taltenia.GongMing.UI.Activity.CollectPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

import java.io.IOException

internal class DoCollectFailCallback(val task: DoCollectTask) : (IOException?, String) -> Unit {
    override fun invoke(e: IOException?, errString: String) {
        asyncUI {
            task.collectFragment.bottomTextView?.isEnabled = true
            task.collectFragment.updateBottomText(task.collectFragment.getCurBook())
            YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
        }
    }
}

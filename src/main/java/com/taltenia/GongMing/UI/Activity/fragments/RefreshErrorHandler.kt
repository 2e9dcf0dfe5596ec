/*
 * Handles a failed RefreshTask request: on the UI thread it closes the task's pull-to-refresh
 * frame and shows errString in a toast.
 */
package com.taltenia.GongMing.UI.Activity.fragments

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

import java.io.IOException

internal class RefreshErrorHandler(val task:RefreshTask) : Function2<IOException?, String, Unit> {
    override fun invoke(e: IOException?, errString: String) {
        asyncUI {
            task.frame?.refreshComplete()
            YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
        }
    }

}

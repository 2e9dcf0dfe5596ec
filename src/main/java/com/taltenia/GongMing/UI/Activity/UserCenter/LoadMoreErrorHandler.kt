/*
 * Handles a failed load-more request: on the UI thread it shows errString as a toast, then calls
 * onLoadMoreFailed on the task's fragment; the IOException is not read.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

internal class LoadMoreErrorHandler(private val task: LoadMoreTask) : Function2<IOException?, String, Unit> {
        override fun invoke(error: IOException?, errString : String) {
            asyncUI {
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                task.fragment.onLoadMoreFailed()
            }
        }
    }

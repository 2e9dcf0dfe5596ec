/*
 * Handles a failed refresh request: on the UI thread it ends the pull-to-refresh animation, then
 * shows errString as a toast; the IOException is not read.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

internal class RefreshErrorHandler(private val task: RefreshTask) : Function2<IOException?, String, Unit> {
        override fun invoke(error: IOException?, errString : String) {
            asyncUI {
                task.fragment.ptrFrameLayout?.refreshComplete()
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
            }
        }
    }

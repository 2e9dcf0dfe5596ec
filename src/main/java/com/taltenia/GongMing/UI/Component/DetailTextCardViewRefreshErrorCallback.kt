/*
 * Refresh error handler. It only closes the pull header on the UI thread and leaves the displayed
 * card unchanged.
 */
package com.taltenia.GongMing.UI.Component

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI

import java.io.IOException

internal class DetailTextCardViewRefreshErrorCallback(private val view: DetailTextCardView) : Function2<IOException?, String, Unit> {
    override fun invoke(e: IOException?, errString: String) {
        asyncUI {
            view.ptrFrameLayout?.refreshComplete()
        }
    }
}

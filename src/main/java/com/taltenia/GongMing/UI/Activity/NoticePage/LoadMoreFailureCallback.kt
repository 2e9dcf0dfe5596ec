/*
 * Handles a failed load-more request: through asyncUI it shows errString as a toast and calls
 * onLoadMoreFailed, which clears the adapter's loading flag so scrolling can retry.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

import java.io.IOException

class LoadMoreFailureCallback(private val fragment: NoticeFragment) :
    Function2<IOException?, String, Unit>
{
    override operator fun invoke(e: IOException?, errString: String)
    {
        asyncUI{
            YYToast.makeText(UIUtils.getContext(), errString, 1000)?.show()
            fragment.onLoadMoreFailed()
        }
    }
}

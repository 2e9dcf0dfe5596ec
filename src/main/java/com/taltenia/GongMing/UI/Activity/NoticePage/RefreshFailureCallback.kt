/*
 * Handles a failed refresh: through asyncUI it closes the pull-to-refresh header with
 * refreshComplete and shows errString as a toast, leaving the list and the paging flags unchanged.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

import java.io.IOException

class RefreshFailureCallback(private val fragment: NoticeFragment) :
    Function2<IOException?, String, Unit>
{
    override operator fun invoke(e: IOException?, errString: String)
    {
        asyncUI{
            fragment.ptrFrameLayout?.refreshComplete()
            YYToast.makeText(UIUtils.getContext(), errString, 1000)?.show()
        }
    }
}

/*
 * A singleton failure handler for Weibo login. It ignores both the exception and the passed error
 * string, closes the loading toast and shows a fixed message instead.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.Component.YYToastLoading
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

object WeiboLoginErrorCallback: (IOException?, String) -> Unit  {
    override fun invoke(e: IOException?, errString: String) {
        asyncUI {
            YYToastLoading.getInstance().finish()
            YYToast.makeText(UIUtils.getContext(), "获取微博信息失败，请重试", 1000).show()
        }
    }
}

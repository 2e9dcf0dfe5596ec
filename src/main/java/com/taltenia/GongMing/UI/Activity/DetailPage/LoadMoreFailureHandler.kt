/*
 * Handles a failed load-more request. Inside asyncUI it tells the fragment through
 * onLoadMoreFailed, then shows errString in a toast.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

/**
 * 加载更多数据失败的处理类
 *
 * @param fragment 详情页Fragment
 */
internal class LoadMoreFailureHandler(
    private val fragment: DetailTextCardFragment
) : (IOException?, String) -> Unit {

    override fun invoke(e: IOException?, errString: String) {
        // The fragment callback and the toast both run inside the same asyncUI block.
        asyncUI {
            fragment.onLoadMoreFailed()
            YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
        }
    }
}

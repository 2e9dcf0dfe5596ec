/*
 * Handles a failed page-data request on the UI thread. If the refresh control is still invisible,
 * it shows an alert whose second button calls requestPageData again. Otherwise it ends the
 * pull-to-refresh and shows a toast. In both cases isRequestingPageData is set back to false.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.view.View
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

class PageDataErrorHandler(private val fragment: VipCenterFragment) : Function2<IOException?, String, Unit> {
    override fun invoke(e: IOException?, errString: String) {
        asyncUI { ->
            // Nothing shown yet: offer a retry dialog instead of a toast
            if (fragment.refreshControl != null && fragment.refreshControl!!.visibility == View.INVISIBLE) {
                val alertView = YYAlertView(UIUtils.getContext())
                alertView.setOnClickAlertButtonAtIndex { alertView, index ->
                    if (index == 1) {
                        fragment.requestPageData()
                    }
                }
                // rootView is force-unwrapped, so this branch needs the fragment's view to exist.
                alertView.showInView(UIUtils.getGlobalWindow(fragment.rootView!!), "加载失败", errString, "取消", "重试")
            } else {
                fragment.refreshControl?.refreshComplete()
                YYToast.makeText(UIUtils.getContext(), "网络不稳定，请重试", 1000).show()
            }
            // This runs inside the UI block, so the flag stays true until the main thread gets to
            // it.
            fragment.isRequestingPageData = false
        }
    }

}

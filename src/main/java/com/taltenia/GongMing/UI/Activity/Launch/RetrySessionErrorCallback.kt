/*
 * Handles a failed session retry in one of two ways, chosen by the CMD_UseOfflineMode value, which
 * defaults to 1. A positive value repeats the success path of RetrySessionCallback. Any other
 * value closes the loading toast, swaps the login view for the retry view and shows the error
 * text.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.FeedManager
import com.taltenia.GongMing.Beans.NoticeManager
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.Component.YYToastLoading
import java.io.IOException

class RetrySessionErrorCallback(val activity: YYLaunchScreenActivity): (IOException?, String) -> Unit {
    override fun invoke(e: IOException?, errString: String) {
        // In offline mode, fall back to the locally cached lists and continue to the home page
        if(CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1) > 0) {
            NoticeManager.readNoticeListFromLocal()
            FeedManager.readFeedListFromLocal()

            asyncUI {
                YYToastLoading.getInstance().finish()
                // The session is marked as succeeded here and the home page opens, even though the
                // retry itself failed.
                this@RetrySessionErrorCallback.activity.trySessionSucceed = true
                this@RetrySessionErrorCallback.activity.jumpToHomePage()
            }
        } else {
            // A value of 0 or below, such as 0 or -1, lands here. The IOException is not read in
            // either branch.
            asyncUI {
                YYToastLoading.getInstance().finish()
                this@RetrySessionErrorCallback.activity.mLaunchFragment?.showLoginView(false)
                this@RetrySessionErrorCallback.activity.mLaunchFragment?.showRetryView(true);
                YYToast.makeText(this@RetrySessionErrorCallback.activity, errString, 1000).show();
            }
        }
    }
}

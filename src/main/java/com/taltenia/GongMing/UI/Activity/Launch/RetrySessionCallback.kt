/*
 * Runs when a session retry succeeds and ignores the returned map. It loads the notice and feed
 * lists through their local-read methods. Then, inside asyncUI, it closes the loading toast, marks
 * the session as succeeded and jumps to the home page.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.FeedManager
import com.taltenia.GongMing.Beans.NoticeManager
import com.taltenia.GongMing.UI.Component.YYToastLoading
import java.util.HashMap

class RetrySessionCallback(val activity: YYLaunchScreenActivity): (HashMap<String, Any?>?) -> Unit {
    override fun invoke(p1: HashMap<String, Any?>?) {
        // Both lists are read before asyncUI is called, so they are loaded before the UI block is
        // handed off.
        NoticeManager.readNoticeListFromLocal()
        FeedManager.readFeedListFromLocal()

        asyncUI {
            YYToastLoading.getInstance().finish()
            this@RetrySessionCallback.activity.trySessionSucceed = true;
            this@RetrySessionCallback.activity.jumpToHomePage()
        }
    }
}

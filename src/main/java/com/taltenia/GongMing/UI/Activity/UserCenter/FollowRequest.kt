/*
 * Posts a follow or unfollow request with the caller's params. On success it brings the cached
 * user's followed flag and follower count in line with inFollow. Both outcomes switch to the UI
 * thread, set enableFollow back to true, redraw the header and show a toast.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 订阅 / 取消订阅（params 中带 cancel=1 即取消）。成功后改本地的订阅状态与读者数，
 * 无论成败都恢复订阅按钮并重画头部。
 */
internal class FollowRequest(
        private val fragment: UserCenterFragment,
        private val params: HashMap<String, String>,
        private val inFollow: Boolean
) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_Follow, YYHttpRequestUtils.BASE_URL, params, {
            asyncUI {
                val user = fragment.user
                // The count changes only when the flag actually flips, so a repeated success does
                // not count twice.
                if (user != null && user.hasfollowed != inFollow) {
                    user.hasfollowed = inFollow
                    // An unfollow never goes below zero, so a count of 0 stays 0.
                    user.fanscnt = if (inFollow) user.fanscnt + 1 else maxOf(0, user.fanscnt - 1)
                }
                // Runs on both paths, so the follow control is re-enabled whatever the result.
                fragment.enableFollow = true
                fragment.reloadUserHeaderInfo()
                YYToast.makeText(UIUtils.getContext(), if (inFollow) "已订阅" else "已取消订阅", 1000).show()
            }
        }, { _, errString ->
            asyncUI {
                fragment.enableFollow = true
                fragment.reloadUserHeaderInfo()
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
            }
        })
    }
}

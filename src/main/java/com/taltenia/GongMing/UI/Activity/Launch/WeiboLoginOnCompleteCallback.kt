/*
 * On completion, shows the loading toast with a fixed logging-in message, attached to the content
 * view of the listener's activity.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import android.view.ViewGroup
import com.taltenia.GongMing.UI.Component.YYToastLoading
import com.taltenia.GongMing.Utils.UIUtils

class WeiboLoginOnCompleteCallback(val outer: WeiboLoginListener) : () -> Unit {
    override fun invoke() {
        YYToastLoading.getInstance().show(UIUtils.getContext(), "登录中...", this.outer.activity.findViewById(android.R.id.content) as ViewGroup)
    }
}

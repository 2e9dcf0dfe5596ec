/*
 * Reports a failed WeChat login with the same ThirdPlatformLoginErrorToast the third-party path
 * uses, through asyncUI; the IOException is unused.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import java.io.IOException

/**
 * Wechat登录失败的回调
 */
internal object WechatLoginErrorCallback: Function2<IOException?, String, Unit> {
    override fun invoke(p1: IOException?, errString: String) {
        asyncUI(ThirdPlatformLoginErrorToast(errString))
    }
}

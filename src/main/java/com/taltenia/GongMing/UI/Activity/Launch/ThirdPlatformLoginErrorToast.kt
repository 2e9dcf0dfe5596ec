/*
 * Runs after a failed login: it finishes the shared loading indicator and then shows errString in
 * a toast.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.Component.YYToastLoading
import com.taltenia.GongMing.Utils.UIUtils

/**
 * 登录失败：关掉“登录中...”并提示错误信息（在 UI 线程执行）。
 */
internal class ThirdPlatformLoginErrorToast(private val errString: String) : () -> Unit {
    override fun invoke() {
        YYToastLoading.getInstance().finish()
        YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
    }
}

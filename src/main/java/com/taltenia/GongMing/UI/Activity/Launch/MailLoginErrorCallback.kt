/*
 * Handles a failed mail login. Inside asyncUI it re-enables the login button and both input fields
 * on the outer callback's activity, closes the loading toast and shows the error text as a toast.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.Component.YYToastLoading
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException

class MailLoginErrorCallback(val outer: MailLoginCallback): (IOException?, String) -> Unit {
    override fun invoke(e: IOException?, errString: String) {

        asyncUI {
            // The ?. chain skips any control whose fragment or view is null, but the toast lines
            // below still run.
            this.outer.activity.mLoginFragment?.mLoginBtn?.setEnabled(true);
            this.outer.activity.mLoginFragment?.mLoginPwdInput?.setEnabled(true)
            this.outer.activity.mLoginFragment?.mLoginAccountInput?.setEnabled(true)
            YYToastLoading.getInstance().finish();
            YYToast.makeText(UIUtils.getContext(), errString, 1000).show();
        }
    }
}

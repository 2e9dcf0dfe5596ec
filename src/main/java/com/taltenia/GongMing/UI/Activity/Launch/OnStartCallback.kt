/*
 * Shows the launch fragment's privacy window and wires its two buttons. Agreeing hides the window,
 * runs the activity's login check, records consent and starts network and third-party setup.
 * Disagreeing hides the window and finishes the activity.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.taltenia.GongMing.App.AppInitManager
import com.taltenia.GongMing.network.YYHttpRequestUtils
import org.jetbrains.anko.sdk25.coroutines.onClick

class OnStartCallback(val activity: YYLaunchScreenActivity): () -> Unit {
    override fun invoke() {
        this.activity.mLaunchFragment?.showPrivacyWindow(true)
        // If the fragment or either button is null, that handler is never attached.
        this.activity.mLaunchFragment?.agreeBtn?.onClick {
            this@OnStartCallback.activity.mLaunchFragment?.showPrivacyWindow(false)
            this@OnStartCallback.activity.checkLogin();

            AppInitManager.setAgreePrivacy(true)

            YYHttpRequestUtils.doSomeInit()
            AppInitManager.doThirdPartInit()

        }
        this.activity.mLaunchFragment?.disagreeBtn?.onClick {
            this@OnStartCallback.activity.mLaunchFragment?.showPrivacyWindow(false)
            this@OnStartCallback.activity.finish()
        }
    }
}

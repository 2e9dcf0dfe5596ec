/*
 * Shows the first logoff information page and moves the user on to confirmation. The page is
 * loaded into a web view. The agree button opens YYLogoffConfirmFragment in the common activity
 * root container, and that fragment makes the actual request. refreshSkin dims the button in night
 * mode.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.BaseWebView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.base.YYFragmentAnimationType
import com.taltenia.GongMing.UI.base.YYTitleFragment

class YYLogoffFragment : YYTitleFragment() {

    private var rootView: ViewGroup? = null

    private var doneButton: Button? = null
    private var webView: BaseWebView? = null
    private var dotLoading: YYDotLoading? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_logoff, container, false) as ViewGroup
        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)
        doneButton = rootView?.findViewById(R.id.logoff_btn_agree)
        webView = rootView?.findViewById(R.id.webpage_webview)
        doneButton?.setOnClickListener {
            onTapDone()
        }
        // This page only informs the user; nothing is sent to the server from here.
        webView?.loadUrl("https://app.appsite.example/site/View/userlogoff1.html")
        webView?.requestLayout()
        return attachToSwipeBack(rootView)
    }

    override fun getTitleContent(): String {
        return "注销账号"
    }

    private fun onTapDone() {
        // The target is the same root container that YYLogoffActivity filled, so the confirmation
        // page slides in over this one.
        openFragment(YYLogoffConfirmFragment(), R.id.yy_common_activity_root, YYFragmentAnimationType.SLIDE)
    }

    override fun refreshSkin() {
        super.refreshSkin()
        // Same dimming rule as the confirmation page: 70% opacity at night, 100% otherwise.
        if (YanNightModeManager.isNight()) {
            doneButton?.alpha = 0.7F

        } else {
            doneButton?.alpha = 1F
        }
    }


}

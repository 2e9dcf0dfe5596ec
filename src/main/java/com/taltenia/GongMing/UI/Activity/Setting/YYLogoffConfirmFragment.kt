/*
 * Shows the final logoff confirmation page and performs the logoff request. Pressing the button
 * opens an alert, and only the confirm button starts doLogoff. doLogoff shows a blocking loading
 * view, builds a hashed token off the UI thread and posts it. On success it clears local login
 * data, starts the launch screen, finishes this activity and posts finish events. On failure it
 * hides the loading view and shows the server's error text. showDotloading must be called with
 * true before false, because hiding cancels the loading view that showing created.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.FinishMainActivity
import com.taltenia.GongMing.Beans.FinishSettingActivity
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.UI.Component.BaseWebView
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.StringUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import android.content.Intent
import org.greenrobot.eventbus.EventBus
import bramenix.kyle.library_third.context.ContextUtils

class YYLogoffConfirmFragment : YYTitleFragment() {

    private var rootView: ViewGroup? = null

    private var doneButton: Button? = null
    private var webView: BaseWebView? = null
    private var dotLoadingView: YYDotLoading? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the first logoff page's layout; only the button text and the loaded page differ.
        rootView = inflater.inflate(R.layout.fragment_logoff, container, false) as ViewGroup
        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)
        doneButton = rootView?.findViewById(R.id.logoff_btn_agree)
        webView = rootView?.findViewById(R.id.webpage_webview)
        doneButton?.text = "确认注销"
        doneButton?.setOnClickListener {
            onTapDone()
        }
        // Loads the second logoff page, while YYLogoffFragment loads the first.
        webView?.loadUrl("https://app.appsite.example/site/View/userlogoff2.html")
        webView?.requestLayout()
        // Returns the root wrapped for swipe-back, not the bare inflated view.
        return attachToSwipeBack(rootView)
    }

    private fun onTapDone() {
        val alertView = YYAlertView(UIUtils.getContext())
        // Button index 0 is "取消" and index 1 is "确认注销".
        alertView.showInView(UIUtils.getGlobalWindow(), "请注意！", "注销账号后，该账号及该账号下所有内容都将被彻底删除并无法恢复；注销成功后如果您使用同样的登录方式再次登入，我们将视为新用户申请注册新的空账号。", "取消", "确认注销")
        alertView.setOnClickAlertButtonAtIndex { _, index ->
            if (index == 1) {
                doLogoff()
            }
        }
    }

    private fun doLogoff() {
        // Loading also turns off swipe-back, so the page cannot be swiped away while the request
        // is running.
        showDotloading(true)
        asyncDispatch {
            // The request token is the MD5 of the user id plus a salt
            val token = StringUtils.md5(AccountManager.getSharedInstance().user.uid.toString() + "SALT_PLACEHOLDER", null)
            val params = hashMapOf<String, Any>("token" to token)
            // The success callback ignores the response map; reaching it at all is taken as a
            // successful logoff.
            YYHttpRequestUtils.postRequestForRspMap(YYHttpRequestUtils.url_userLogOff, YYHttpRequestUtils.BASE_URL, params, successCallback = { _ ->
                asyncUI {
                    // Both callbacks move their work onto the UI thread through asyncUI because
                    // they touch views and start activities.
                    YYSettingFragment.logoutData()
                    // Also deletes the "kltact" entry from shared preferences, besides whatever
                    // logoutData clears.
                    SPUtils.getInstance(ContextUtils.getAppContext()).remove("kltact")
                    showDotloading(false)
                    // The launch screen is started before this activity finishes, so the app keeps
                    // a screen to show.
                    val intent = Intent(activity, YYLaunchScreenActivity::class.java)
                    startActivity(intent)
                    activity?.finish()
                    // These events are named for finishing the settings and main screens, which
                    // would otherwise stay open under the launch screen.
                    EventBus.getDefault().post(FinishSettingActivity(0))
                    EventBus.getDefault().post(FinishMainActivity(0))
                    YYToast.makeText(UIUtils.getContext(), "账号已注销", 2000).show()
                }
            }, failCallback = { _, errString ->
                asyncUI {
                    // On failure the user stays on this page, and swipe-back is turned on again.
                    showDotloading(false)
                    YYToast.makeText(UIUtils.getContext(), errString, 2000).show()
                }
            })
        }
    }

    /**
     * In night mode the button is dimmed to 70% opacity; otherwise it is fully opaque.
     */
    override fun refreshSkin() {
        super.refreshSkin()
        if (YanNightModeManager.isNight()) {
            doneButton?.alpha = 0.7F

        } else {
            doneButton?.alpha = 1F
        }
    }

    /**
     * Each show creates a new YYDotLoading, and hide cancels only the latest one, so calls should
     * alternate show, hide.
     */
    fun showDotloading(show: Boolean) {
        if (show) {
            dotLoadingView = YYDotLoading(requireContext())
            dotLoadingView?.setBgTransParent(false)
            dotLoadingView?.startLoading(rootView)
            setSwipeBackEnable(false)
        } else {
            dotLoadingView?.cancel(true)
            setSwipeBackEnable(true)
        }
    }

    /**
     * Same text as the button, so the title and the action match.
     */
    override fun getTitleContent(): String {
        return "确认注销"
    }


}

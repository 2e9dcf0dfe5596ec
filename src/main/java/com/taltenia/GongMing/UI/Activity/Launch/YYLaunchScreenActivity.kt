/*
 * Runs the launch screen: a splash, a launch panel with Weibo, WeChat and mail login buttons, and
 * a mail login form all share one root view, and the screen then opens the main activity. onStart
 * first checks the privacy agreement and then the stored login, renewing the session for logged-in
 * users or showing the login buttons. jumpToHomePage is the single gate to the main screen. It is
 * polled from onResume and from event-bus callbacks, and it proceeds only once trySessionSucceed
 * is set, the splash has ended and this activity is on top. didJump keeps it to one jump, and
 * doJumpToHomePage pads the wait so the jump comes at least jumpInterval after onCreate.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.App.AppInitManager
import com.taltenia.GongMing.App.AppStatusManager
import com.taltenia.GongMing.App.YYAPP_STATUS_NORMAL
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.PhoneLoginSucceed
import com.taltenia.GongMing.Beans.SplashActivityFinishedEvent
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Login.YYLoginFragment
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Vertical
import com.taltenia.GongMing.UI.Activity.YYMainActivity
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.Component.YYToastLoading
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.StringUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.common.YYActivityTaskManager
import com.taltenia.GongMing.share.YYWechatUtils
import com.taltenia.GongMing.widget.forceRefreshWidget
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import bramenix.kyle.library_third.context.ContextUtils

class YYLaunchScreenActivity : YYFragmentActivity() {

    /**
     * Internal rather than private, so other classes in the module, such as the callbacks that are
     * given this activity, can reach these fragments.
     */
    internal var mLoginFragment: YYLoginFragment? = null
    internal var mLaunchFragment: YYLaunchFragment? = null
    private var mSplashFragment: YYSplashFragment? = null

    /**
     * Created only on the first Weibo login; until then onActivityResult has nothing to forward
     * authorization results to.
     */
    private var wbApi: IWBAPI? = null

    /**
     * Set at the end of onCreate and used as the base for the minimum display time; while it is
     * null no delay is added.
     */
    private var startTime: Long? = null
    /**
     * Minimum time in milliseconds between onCreate and opening the main screen. A jump that is
     * ready 500 ms after start waits another 1300 ms.
     */
    private val jumpInterval: Long = 1800
    /**
     * One of the conditions in jumpToHomePage; the phone login event sets it, and because it is
     * internal other classes in the module can set it as well.
     */
    internal var trySessionSucceed = false
    /**
     * Stops repeated gate checks from onResume and events from starting the main screen more than
     * once.
     */
    private var didJump = false

    override fun onCreate(savedInstanceState: Bundle?) {
        AppStatusManager.appStatus = YYAPP_STATUS_NORMAL
        setSwipeBackEnable(false)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        super.onCreate(savedInstanceState)

        val intent = intent
        // When the app already has a task and the launcher starts this activity again as a
        // non-root instance, the duplicate closes itself instead of replaying the launch flow.
        if (!isTaskRoot) {
            if (intent != null) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    if (intent.action != null && intent.action == Intent.ACTION_MAIN) {
                        finish()
                        return
                    }
                }
            }
        }

        setContentView(R.layout.yy_activity_launch)

        val bus = EventBus.getDefault()
        // On recreation from saved state, stale sticky events are dropped and the activity stack
        // helper is reset.
        if (savedInstanceState != null) {
            bus.removeAllStickyEvents()
            YYActivityTaskManager.reverseActivitys()
        }


        // Login, launch and splash fragments are all added to the same root view, and which one
        // shows is decided only by toggling view visibility.
        mLoginFragment = YYLoginFragment()
        addFragmentToView(R.id.yy_launch_rootview, mLoginFragment!!)
        mLoginFragment?.onClickCloseLoginFragment = {
            mLoginFragment?.closeKeyBoard()
            showLoginFragment(false)
        }
        // If either trimmed field is empty, nothing happens and no message is shown.
        mLoginFragment?.onClickLogin = {
            mLoginFragment?.closeKeyBoard()
            val username = mLoginFragment?.mLoginAccountInput?.text?.toString()?.trim()
            val password = mLoginFragment?.mLoginPwdInput?.text?.toString()?.trim()
            if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
                mailLogin(username, password)
            }
        }

        mLaunchFragment = YYLaunchFragment()
        addFragmentToView(R.id.yy_launch_rootview, mLaunchFragment!!)

        // Taps less than 1000 ms apart are ignored, so a double tap does not start two
        // authorizations.
        mLaunchFragment?.onClickWeiboLogin = {
            if (!FastClickUtils.isFastClick(1000)) {
                weiboLogin()
            }
        }

        mLaunchFragment?.onClickWechatLogin = {
            if (YYWechatUtils.getInstance().isInstalled()) {
                if (!FastClickUtils.isFastClick(1000)) {
                    wechatLogin()
                }
            } else {
                YYToast.makeText(UIUtils.getContext(), "未安装微信", 1000).show()
            }
        }
        mLaunchFragment?.onClickMailLogin = {
            mailLogin()
        }
        mLaunchFragment?.onClickRetry = {
            retrySession()
        }

        mSplashFragment = YYSplashFragment()

        // Ending the splash only records the state; the jump happens on the next jumpToHomePage
        // call.
        mSplashFragment?.onFinishSplash = {
            hideSplashView()
            SplashManager.splashShowEnd = true
        }

        addFragmentToView(R.id.yy_launch_rootview, mSplashFragment!!)

        startTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()

        // The WeChat result comes back through shared flags on YYWechatUtils. The flag is cleared
        // before handling so each code is used only once.
        if (YYWechatUtils.getInstance().needWechatLogin) {
            YYWechatUtils.getInstance().needWechatLogin = false
            val code = YYWechatUtils.getInstance().code
            if (null != code) {
                handleWechatLoginResponse(code)
            }
        }

        // Checks the jump gate after every resume; the 200 ms delay allows state set just before
        // resuming to settle.
        asyncUIDelay({ jumpToHomePage() }, 200)
    }

    override fun onStart() {
        super.onStart()
        if (AppInitManager.hasAgreedPrivacy()) {
            checkLogin()
        } else {
            mLaunchFragment?.showRetryView(false)
            mLaunchFragment?.showLoginView(false)
            // Without privacy consent, both panels stay hidden and OnStartCallback runs after 100
            // ms.
            asyncUIDelay(OnStartCallback(this@YYLaunchScreenActivity), 100)
        }
    }

    /**
     * A stored login goes straight to a session renewal with both panels hidden; otherwise the
     * login buttons are shown.
     */
    internal fun checkLogin() {
        if (AccountManager.getSharedInstance().hasLogined()) {
            mLaunchFragment?.showRetryView(false)
            mLaunchFragment?.showLoginView(false)
            retrySession()
        } else {
            mLaunchFragment?.showRetryView(false)
            mLaunchFragment?.showLoginView(true)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        wbApi?.authorizeCallback(this, requestCode, resultCode, data)
    }

    /**
     * Stops at the mail-format check with a toast. Otherwise it shows a loading toast, locks the
     * form, and records a User with this mail and the AC_BRAMENIX type before the request runs on
     * a background dispatch.
     */
    private fun mailLogin(account: String, pwd: String) {
        if (!StringUtils.isMail(account)) {
            YYToast.makeText(UIUtils.getContext(), "邮箱格式不正确", 1000).show()
            return
        }
        YYToastLoading.getInstance().show(UIUtils.getContext(), "登录中...", findViewById<View>(android.R.id.content) as ViewGroup)
        mLoginFragment?.mLoginBtn?.isEnabled = false
        mLoginFragment?.mLoginPwdInput?.isEnabled = false
        mLoginFragment?.mLoginAccountInput?.isEnabled = false
        val user = User()
        user.mail = account
        user.actype = User.AC_BRAMENIX
        AccountManager.getSharedInstance().user = user
        val params = HashMap<String, String>()
        params["ac"] = account
        params["p"] = pwd
        asyncDispatch(MailLoginCallback(this@YYLaunchScreenActivity, params))
    }

    private fun weiboLogin() {
        if (null == wbApi) {
            wbApi = WBAPIFactory.createWBAPI(ContextUtils.getAppContext())
        }
        wbApi?.authorizeClient(this@YYLaunchScreenActivity, WeiboLoginListener(this@YYLaunchScreenActivity))
    }

    /**
     * Only sends the auth request; the code comes back through YYWechatUtils and is picked up in
     * onResume.
     */
    private fun wechatLogin() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "123"
        YYWechatUtils.getInstance().sendReq(req)
    }

    /**
     * Hides both panels while the request runs; the outcome is handled in the two callback
     * objects.
     */
    private fun retrySession() {
        mLaunchFragment?.showLoginView(false)
        mLaunchFragment?.showRetryView(false)
        YYOpenApi.retrySession(RetrySessionCallback(this@YYLaunchScreenActivity), RetrySessionErrorCallback(this@YYLaunchScreenActivity))
    }

    internal fun jumpToHomePage() {
        val application = ContextUtils.getAppContext() as BaseApplication
        val activity = application.curTopActivity()
        // The top activity must be missing, this activity, or finishing, so the main screen is not
        // opened from behind another screen.
        if (trySessionSucceed && SplashManager.splashShowEnd && (activity == null || activity == this || activity.isFinishing)) {
            if (isRunning && !didJump) {
                didJump = true
                YanNightModeManager.reCheckNightMode()
                doJumpToHomePage()
            }
        }
    }

    private fun doJumpToHomePage() {
        LogUtils.i("jumptohomepage " + YYLaunchScreenActivity::class.java.name)

        // The asset copy is tried a second time when the first attempt reports failure.
        var isCopyCompleted = FileUtils.copyAssetCardResourceToLocal()
        if (!isCopyCompleted) {
            isCopyCompleted = FileUtils.copyAssetCardResourceToLocal()
        }

        // The login type is saved under "kltact" only when it is from 1 to 99; zero, negative
        // values and 100 or more are not stored.
        if (mLaunchFragment!!.tmpLoginType > 0) {
            if (mLaunchFragment!!.tmpLoginType < 100) {
                SPUtils.getInstance(ContextUtils.getAppContext()).putInt("kltact", mLaunchFragment!!.tmpLoginType)
            }
        }

        doSomeInitBeforeJump()

        forceRefreshWidget(ContextUtils.getAppContext(), true)

        // While the server is flagged broken, the main screen is never opened. The alert's second
        // button (index 1) opens the tag card list in "my book" mode so local data can be
        // exported.
        if (AppConst.YanServerIsBroken) {
            val alertView = YYAlertView(ContextUtils.getAppContext())
            val window = UIUtils.getGlobalWindow()
            alertView.showInView(window, null, "很抱歉服务器异常，正在恢复中，您可以选择临时导出您的本地数据。", "取消", "导出数据")
            alertView.setOnClickAlertButtonAtIndex { alertView, index ->
                if (index == 1) {
                    val source = TagTextCardListDataSource()
                    source.user = AccountManager.getSharedInstance().user
                    source.autoRefresh = true
                    source.isInMyBook = true
                    source.listStyle = getTagListStyle_Vertical()

                    IntentExtraManager.addExtra("TagTextCardListActivity", source)
                    val intent = Intent(this@YYLaunchScreenActivity, TagTextCardListActivity::class.java)
                    startActivity(intent)
                }
            }
        } else {
            // Delay is the remainder of jumpInterval: start at 0 ms and now at 1200 ms gives 600
            // ms; 1800 ms or more gives zero and jumps at once.
            var delay: Long = 0
            if (startTime != null) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - startTime!! < jumpInterval) {
                    delay = jumpInterval - (currentTime - startTime!!)
                }
            }

            if (delay > 0) {
                asyncUIDelay({
                    val intent = Intent(this@YYLaunchScreenActivity, YYMainActivity::class.java)
                    startActivity(intent)
                    finish()
                }, delay)
            } else {
                startActivity(Intent(this@YYLaunchScreenActivity, YYMainActivity::class.java))
                finish()
            }
        }
    }

    private fun mailLogin() {
        showLoginFragment(true)
    }

    /**
     * Cross-fades the two panels over 300 ms and sets the outgoing view to GONE when its fade
     * ends; onBackPressed relies on that GONE state.
     */
    private fun showLoginFragment(showLogin: Boolean) {
        val animateIn: View?
        val animateOut: View?
        if (showLogin) {
            animateIn = mLoginFragment?.view
            animateOut = mLaunchFragment?.view
        } else {
            animateOut = mLoginFragment?.view
            animateIn = mLaunchFragment?.view
        }
        animateIn?.visibility = View.VISIBLE
        animateIn.fadeAnimation(0f, 1f, 300, null)
        animateOut.fadeAnimation(1f, 0f, 300, showLoginFragmentTask(animateOut))
    }

    // 淡出结束后隐藏该视图（onBackPressed 以启动页 GONE 判断登录页是否在前）
    private fun showLoginFragmentTask(view: View?): () -> Unit = {
        view?.visibility = View.GONE
    }

    private fun hideSplashView() {
        mSplashFragment?.view?.visibility = View.GONE
    }

    /**
     * A GONE launch panel means the login form is in front, so Back returns to the launch panel
     * instead of closing the activity.
     */
    override fun onBackPressed() {
        if (mLaunchFragment?.view != null && mLaunchFragment?.view!!.visibility == View.GONE) {
            showLoginFragment(false)
            return
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // HOME key presses are consumed here and not passed to the base class.
        return if (keyCode == KeyEvent.KEYCODE_HOME) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    private fun doSomeInitBeforeJump() {

    }

    /**
     * Builds the WeChat code-exchange parameters, with grant type authorization_code, and runs the
     * request on a background dispatch.
     */
    fun handleWechatLoginResponse(code: String) {
        YYToastLoading.getInstance().show(this@YYLaunchScreenActivity, "登录中...", findViewById<View>(android.R.id.content) as ViewGroup)

        val params = hashMapOf(
                "appid" to YYWechatUtils.getInstance().APP_ID,
                "secret" to YYWechatUtils.getInstance().APP_SEC,
                "code" to code,
                "grant_type" to "authorization_code")
        asyncDispatch(WechatLoginResponseCallback(this@YYLaunchScreenActivity, params))
    }

    internal fun loginFromThirdPlatform() {
        asyncDispatch(LoginFromThirdPlatformCallback(this@YYLaunchScreenActivity))
    }

    /**
     * When the splash activity finishes, the gate is checked again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveSplashCloseEvent(event: SplashActivityFinishedEvent) {
        jumpToHomePage()
    }

    /**
     * A phone login counts as a valid session, so the gate is retried with the flag set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePhoneLoginSucceed(event: PhoneLoginSucceed) {
        trySessionSucceed = true
        jumpToHomePage()
    }

}

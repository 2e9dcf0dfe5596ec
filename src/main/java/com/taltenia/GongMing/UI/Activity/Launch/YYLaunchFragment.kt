/*
 * Builds the launch and login screen: it inflates the layout, binds its views into fields, and
 * puts the login views behind an in-memory agreement checkbox. When privLineChecked is true, taps
 * on mWeiboLoginView, mWechatLoginView or otherLoginBtn run the host's callbacks or
 * showOtherLogin. When it is false, tmpLoginType records the requested route and showAgreeAlert
 * asks for consent, then resumes that route if the user agrees. The host switches sections with
 * showLoginView, showRetryView, setButtonsEnable and showPrivacyWindow, which change only
 * visibility, enablement and animations. onResume adds a last-login hint from a stored int and
 * starts the slogan animation once.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneActivity
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneDataSource
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneFragment
import com.taltenia.GongMing.UI.Activity.Setting.YYSettingFragment
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYClickSpan
import com.taltenia.GongMing.UI.Component.YYShineTextView
import com.taltenia.GongMing.UI.Component.YYTipsBar
import com.taltenia.GongMing.UI.base.YYFragment
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.translateAnimation

import org.jetbrains.anko.sdk25.coroutines.onClick

class YYLaunchFragment : YYFragment() {
    private val TAG = "YYLoginFragment"
    /**
     * Root inflated in onCreateView and the parent of every view looked up there; all view fields
     * stay null until that method runs, which is why each access uses a safe call.
     */
    var mRootView: FrameLayout? = null
    var mWeiboLoginView: FrameLayout? = null
    var mWechatLoginView: FrameLayout? = null
    var mRetryView: RelativeLayout? = null
    var otherLoginBtn: Button? = null
    var readPrivTextView: TextView? = null
    var readPrivWrap: LinearLayout? = null
    var privCheckImage: ImageView? = null
    var topIconView: ImageView? = null
    var privacyWrap: ViewGroup? = null
    var relativeLayoutWrap: RelativeLayout? = null
    private var tipsBar: YYTipsBar? = null
    var oppoLogo: ImageView? = null
    var oppoZhimei: ImageView? = null
    var oppoMarket: ImageView? = null
    var privacyView: ViewGroup? = null
    var privacyWindow: ViewGroup? = null
    var privacyContentTV: TextView? = null
    var agreeBtn: Button? = null
    var disagreeBtn: TextView? = null
    var sloganView: YYShineTextView? = null
    /**
     * Login callbacks supplied by whoever hosts this fragment; when one is left null the matching
     * tap does nothing, because each is called through invoke with a safe call.
     */
    var onClickWeiboLogin: (() -> Unit)? = null
    var onClickWechatLogin: (() -> Unit)? = null
    var onClickRetry: (() -> Unit)? = null
    var onClickMailLogin: (() -> Unit)? = null

    var questionBtn: Button? = null
    var logoutBtn: Button? = null
    /**
     * Sentinel stored in tmpLoginType for the other-login action sheet; it shares a when with the
     * User.AC_ constants in showAgreeAlert, so it must differ from the ones that reach that when.
     */
    val ToOtherLogin = 100
    /**
     * Agreement checkbox state, held only in this field and false for each new fragment; change it
     * through switchPrivLineChecked so the check image stays in step.
     */
    private var privLineChecked: Boolean = false
    /**
     * Remembers which route was tapped while the box was unchecked, so the agree alert can resume
     * it; showOtherLogin also writes the phone and mail types here.
     */
    var tmpLoginType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // the cast assumes the layout root is a FrameLayout.
        mRootView = inflater.inflate(R.layout.fragment_launch, container, false) as FrameLayout
        mWeiboLoginView = mRootView?.findViewById(R.id.fl_launch_weibologin)
        mWechatLoginView = mRootView?.findViewById(R.id.fl_launch_wechatlogin)
        mRetryView = mRootView?.findViewById(R.id.ll_launch_retry)
        otherLoginBtn = mRootView?.findViewById(R.id.btn_launch_otherlogin)
        readPrivWrap = mRootView?.findViewById(R.id.ll_launch_readpriv_wrap)
        readPrivTextView = mRootView?.findViewById(R.id.tv_launch_readPriv)
        privCheckImage = mRootView?.findViewById(R.id.ll_launch_privcheck)
        topIconView = mRootView?.findViewById(R.id.yy_launch_top_icon)
        privacyWrap = mRootView?.findViewById(R.id.wrap_privacy)
        relativeLayoutWrap = mRootView?.findViewById(R.id.yy_launch_rl_wrap)
        tipsBar = mRootView?.findViewById(R.id.yy_launch_tipsbar)
        oppoLogo = mRootView?.findViewById(R.id.oppologo)
        oppoZhimei = mRootView?.findViewById(R.id.oppozhimei)
        oppoMarket = mRootView?.findViewById(R.id.oppomarket)
        privacyView = mRootView?.findViewById(R.id.privacy_noti)
        privacyWindow = mRootView?.findViewById(R.id.privacy_noti_window)
        privacyContentTV = mRootView?.findViewById(R.id.privacy_noti_tv)
        agreeBtn = mRootView?.findViewById(R.id.privacy_noti_agree)
        disagreeBtn = mRootView?.findViewById(R.id.privacy_noti_disagree)
        sloganView = mRootView?.findViewById(R.id.yy_launch_slogan)

        questionBtn = mRootView?.findViewById(R.id.btn_launch_question)
        logoutBtn = mRootView?.findViewById(R.id.btn_launch_logout)
        // LinkMovementMethod lets taps on the text reach the click spans set below; without it the
        // links and the toggle words would not respond.
        readPrivTextView?.movementMethod = LinkMovementMethod.getInstance()
        val allPhrase = "已阅读并同意《用户协议》和《隐私条款》"
        val agreePhrase = "《用户协议》"
        val privacyPhrase = "《隐私条款》"
        // indexOf returns the first match: the agreement phrase starts at 6 and the privacy phrase
        // at 13, each six characters long, so the spans cover 6..12 and 13..19 of the 19-character
        // text. A missing phrase would give -1 and setSpan would throw.
        val agreePhraseStartAt = allPhrase.indexOf(agreePhrase)
        val privacyPhraseStartAt = allPhrase.indexOf(privacyPhrase)
        val agreePhraseLength = agreePhrase.length
        val privacyPhraseLength = privacyPhrase.length
        val ss = SpannableString(allPhrase)
        val agreeSpan = YYClickSpan {
            YYOpenApi.openWebPage("https://app.example/terms/agreement.html", true)
        }
        val privSpan = YYClickSpan {
            YYOpenApi.openWebPage("https://app.example/terms/privacy.html", true)
        }
        val privCheckSpan = YYClickSpan(
            onClickFunc = {
                switchPrivLineChecked(!privLineChecked)
            }
        )
        // The fixed range 0..6 covers the lead-in before the agreement phrase, which starts at
        // index 6, so tapping those words toggles the checkbox; if allPhrase changes, this end
        // index must change with it.
        ss.setSpan(privCheckSpan, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            agreeSpan,
            agreePhraseStartAt,
            (agreePhraseStartAt + agreePhraseLength),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Each colour span uses the same range as its click span, so only the two link phrases are
        // recoloured.
        ss.setSpan(
            ForegroundColorSpan(UIUtils.getColor(R.color.basicBlack, false)),
            agreePhraseStartAt,
            (agreePhraseStartAt + agreePhraseLength),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            privSpan,
            privacyPhraseStartAt,
            (privacyPhraseStartAt + privacyPhraseLength),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            ForegroundColorSpan(UIUtils.getColor(R.color.basicBlack, false)),
            privacyPhraseStartAt,
            (privacyPhraseStartAt + privacyPhraseLength),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // A transparent highlight hides the background flash a TextView draws on a pressed link.
        readPrivTextView?.highlightColor = UIUtils.getColor(R.color.basicTransparent)
        readPrivTextView?.text = ss
        // The wrap and the check image both flip the same flag, so along with the lead-in words
        // there are three tap targets for one checkbox.
        readPrivWrap?.setOnClickListener {
            switchPrivLineChecked(!privLineChecked)
        }
        privCheckImage?.setOnClickListener {
            switchPrivLineChecked(!privLineChecked)
        }
        // Grows the wrap's touch area by 8dp so the small checkbox line is easier to hit.
        UIUtils.expandTouchArea(readPrivWrap, UIUtils.dip2Px(8))

        // Clears stored data via YYSettingFragment, then swaps the retry section for the login
        // section; showRetryView(false) alone leaves privacyWrap hidden, so showLoginView(true)
        // must follow.
        logoutBtn?.onClick {
            YYSettingFragment.logoutData()
            showRetryView(false)
            showLoginView(true)
        }
        // Each login entry acts only once the box is checked; otherwise it saves its route in
        // tmpLoginType and defers to showAgreeAlert, which replays that route if the user agrees.
        mWeiboLoginView?.setOnClickListener {
            if (privLineChecked) {
                onClickWeiboLogin?.invoke()
            } else {
                tmpLoginType = User.AC_WEIBO
                showAgreeAlert()
            }
        }
        mWechatLoginView?.setOnClickListener {
            if (privLineChecked) {
                onClickWechatLogin?.invoke()
            } else {
                tmpLoginType = User.AC_WECHAT
                showAgreeAlert()
            }
        }
        otherLoginBtn?.setOnClickListener {
            if (privLineChecked) {
                showOtherLogin()
            } else {
                tmpLoginType = ToOtherLogin
                showAgreeAlert()
            }
        }
        mRetryView?.setOnClickListener {
            onClickRetry?.invoke()
        }
        // A new alert is built on each tap and shown inside mRootView, with the second button
        // argument left null.
        questionBtn?.setOnClickListener {
            val ctx = UIUtils.getContext()
            val alert = YYAlertView(ctx)
            val content = "通过微博/微信登录时，本产品仅获取你的头像及昵称信息，不会带入任何好友关系和好友推荐，请放心登录。登录后头像及昵称可在设置中修改。\n若忘记登录方式，请在官方微博私信问询。"
            alert.showInView(mRootView!!, "登录提示", content, "知道了", null)
        }
        // The top margin scales with screen height: on a 1920-pixel-tall screen, 1920 × 0.078125
        // gives 150 pixels. The cast assumes the icon's parent supplies margin layout params.
        val layoutParam = topIconView?.layoutParams as ViewGroup.MarginLayoutParams
        layoutParam.topMargin = (UIUtils.screenHeight * 0.078125f).toInt()
        topIconView?.layoutParams = layoutParam
        return mRootView
    }

    /**
     * Builds a consent alert whose text links to the same two pages as the inline line, coloured
     * with basicBlue instead of basicBlack. Offsets work as in onCreateView: the phrases start at
     * 6 and 13 in the 20-character text.
     */
    private fun showAgreeAlert() {
        val ctx = UIUtils.getContext()
        val alert = YYAlertView(ctx)
        val allPhrase = "请阅读并同意《用户协议》与《隐私条款》。"
        val agreePhrase = "《用户协议》"
        val privacyPhrase = "《隐私条款》"
        val agreePhraseStartAt = allPhrase.indexOf(agreePhrase)
        val privacyPhraseStartAt = allPhrase.indexOf(privacyPhrase)
        val agreePhraseLength = agreePhrase.length
        val privacyPhraseLength = privacyPhrase.length
        val ss = SpannableString(allPhrase)
        val agreeSpan = YYClickSpan {
            YYOpenApi.openWebPage("https://app.example/terms/agreement.html", true)
        }
        val privSpan = YYClickSpan {
            YYOpenApi.openWebPage("https://app.example/terms/privacy.html", true)
        }
        ss.setSpan(
            agreeSpan,
            agreePhraseStartAt,
            (agreePhraseStartAt + agreePhraseLength),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue)),
            agreePhraseStartAt,
            (agreePhraseStartAt + agreePhraseLength),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            privSpan,
            privacyPhraseStartAt,
            (privacyPhraseStartAt + privacyPhraseLength),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue)),
            privacyPhraseStartAt,
            (privacyPhraseStartAt + privacyPhraseLength),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        alert.spannableContent = ss
        // contentTv is reached through a safe call, so if it is null the text keeps the alert's
        // default size.
        alert.contentTv?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        // Shown in the global window rather than mRootView, with a null title, an empty third
        // argument and the cancel and agree labels as the two buttons.
        val globalWindow = UIUtils.getGlobalWindow(mRootView)
        alert.showInView(globalWindow, null, "", "取消", "同意并继续")
        // Index 1 is the second label, the agree button: it checks the box and replays the route
        // saved in tmpLoginType. Any other index leaves the box unchecked. A saved type with no
        // branch here, such as the phone or mail values written by showOtherLogin, only checks the
        // box.
        alert.onClickAlertButtonAtIndex = { _, index ->
            if (index == 1) {
                switchPrivLineChecked(true)
                when (tmpLoginType) {
                    User.AC_WECHAT -> onClickWechatLogin?.invoke()
                    User.AC_WEIBO -> onClickWeiboLogin?.invoke()
                    ToOtherLogin -> showOtherLogin()
                }
            }
        }
    }

    /**
     * Passes the data source through IntentExtraManager, under the activity's class name, instead
     * of as an Intent extra. It is stored before startActivity, so the entry exists when the new
     * screen opens; fragType is set to YYEnterPhoneFragment.type_Login.
     */
    private fun onPhoneLogin() {
        val enterDataSource = YYEnterPhoneDataSource()
        enterDataSource.fragType = YYEnterPhoneFragment.type_Login
        IntentExtraManager.addExtra("YYEnterPhoneActivity", enterDataSource)
        val intent = Intent(activity, YYEnterPhoneActivity::class.java)
        startActivity(intent)
    }

    fun showPrivacyWindow(show: Boolean) {
        if (show) {
            privacyView?.visibility = View.VISIBLE
            // The overlay consumes every touch, so nothing behind it reacts while the notice is
            // up.
            privacyView?.setOnTouchListener { v, event ->
                return@setOnTouchListener true
            }
            privacyContentTV?.movementMethod = LinkMovementMethod.getInstance()
            val content = "欢迎使用一言。\n" +
                    "为了给您提供更好更安全的服务，我们详细修订了《用户协议》与《隐私条款》。\n" +
                    "在使用一言时我们会向您征求一些权限的授权，我们在协议与条款中详细描述了我们如何收集、使用您的个人信息，且未经您的允许我们不会向第三方提供您的个人信息。请您在使用一言之前认真阅读。点击“同意并继续”按钮表示您已知情并同意上述协议和以下约定。\n" +
                    "1.在您上传、拍摄、存储图文时，需要使用您的相册媒体权限和存储权限；\n" +
                    "2.为了保障网络及运营安全、保障软件安全运行，我们可能会申请收集您的设备型号、软件版本、设备品牌、系统版本、CPU信息、独立设备标识符（包括：Android ID、IDFA、IDFV、OAID）、网络运营商及种类、设备型号信息及登陆IP地址、操作日志信息；\n" +
                    "3.我们使用的SDK技术由第三方提供，可能会收集的信息包括（" +
                    "IMEI、MAC地址、Android Id、OAID、IMSI、设备信息、应用安装列表）等，其使用目的、范围和方式详见隐私条款相关内容。\n" +
                    "4.我们尊重您的选择权，您可以访问、修改、删除您的个人信息并管理您的授权，我们也为您提供注销账户选项，并在注销后删除您的个人信息。"
            val allPhrase = content
            val agreePhrase = "《用户协议》"
            val privacyPhrase = "《隐私条款》"
            // Only the first occurrence of each bracketed phrase gets a link; in this text each
            // one appears once, in the second line.
            val agreePhraseStartAt = allPhrase.indexOf(agreePhrase)
            val privacyPhraseStartAt = allPhrase.indexOf(privacyPhrase)
            val agreePhraseLength = agreePhrase.length
            val privacyPhraseLength = privacyPhrase.length
            val ss = SpannableString(allPhrase)
            val agreeSpan = YYClickSpan {
                YYOpenApi.openWebPage("https://app.example/terms/agreement.html", true)
            }
            val privSpan = YYClickSpan {
                YYOpenApi.openWebPage("https://app.example/terms/privacy.html", true)
            }
            ss.setSpan(
                agreeSpan,
                agreePhraseStartAt,
                (agreePhraseStartAt + agreePhraseLength),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue)),
                agreePhraseStartAt,
                (agreePhraseStartAt + agreePhraseLength),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                privSpan,
                privacyPhraseStartAt,
                (privacyPhraseStartAt + privacyPhraseLength),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue)),
                privacyPhraseStartAt,
                (privacyPhraseStartAt + privacyPhraseLength),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            privacyContentTV?.text = ss
            // On show, the overlay and the window fade from 0 to 1 over 250 ms while the window
            // slides in from a 40dp offset.
            fadeAnimation(privacyView, 0f, 1f, 250L, null)
            fadeAnimation(privacyWindow, 0f, 1f, 250L, null)
            translateAnimation(privacyWindow, 0f, 0f, UIUtils.dip2Px(40).toFloat(), 0f, 250L, null)
        } else {
            fadeAnimation(privacyView, 1f, 0f, 250L, null)
            fadeAnimation(privacyWindow, 1f, 0f, 250L, null)
            // On hide, the same animations run in reverse. Visibility becomes GONE only in the
            // slide's end callback, so the overlay keeps swallowing touches until the 250 ms
            // animation finishes.
            translateAnimation(
                privacyWindow,
                0f,
                0f,
                0f,
                UIUtils.dip2Px(40).toFloat(),
                250L,
                {
                    privacyView?.visibility = View.GONE
                })
        }
    }

    /**
     * Offers phone and mail login in an action sheet and routes by item tag: 1 records
     * User.AC_Phone and opens the phone entry screen, 2 records User.AC_BRAMENIX and calls
     * onClickMailLogin. This method does not check the box itself; the callers in this file reach
     * it only after agreement.
     */
    fun showOtherLogin() {
        val releaseAction = YYActionSheetItem().apply {
            style = YYActionSheetItem.Style_TopTitle
            title = "其他登录方式"
        }
        val first = YYActionSheetItem().apply {
            style = YYActionSheetItem.Style_BigImageStyle
            imageName = R.mipmap.phone_login
            title = "手机号登录"
            desc = "仅限于已在App内绑定手机号的用户，新用户请先通过微信/微博登录。"
            tag = 1
            topMargin = 0
        }
        val second = YYActionSheetItem().apply {
            style = YYActionSheetItem.Style_BigImageStyle
            imageName = R.mipmap.icon_mail_login_full
            title = "邮箱登录"
            desc = "仅适用于部分老用户，新用户请先通过微信/微博登录。"
            tag = 2
            topMargin = 0
        }
        // The sheet lists first and second, so the handler sees tags 1 and 2; any other tag would
        // do nothing.
        val tmpMenu = YYActionSheet(UIUtils.getContext(), arrayListOf(first, second))
        tmpMenu.onClickActionSheetItem = {
            if (it.tag == 1) {
                tmpLoginType = User.AC_Phone
                onPhoneLogin()
            } else if (it.tag == 2) {
                tmpLoginType = User.AC_BRAMENIX
                onClickMailLogin?.invoke()
            }
        }
        tmpMenu.showInGlobalWindow()
    }

    /**
     * Enables or disables the login entries as a group; privCheckImage, logoutBtn and mRetryView
     * are not touched, so they keep their current state.
     */
    fun setButtonsEnable(enable: Boolean) {
        mWeiboLoginView?.isEnabled = enable
        mWechatLoginView?.isEnabled = enable
        questionBtn?.isEnabled = enable
        otherLoginBtn?.isEnabled = enable
        readPrivWrap?.isEnabled = enable
    }

    /**
     * Retry and logout share one visibility. When they show, the agreement area is hidden too;
     * hiding them does not bring privacyWrap back, which is left to showLoginView.
     */
    fun showRetryView(show: Boolean) {
        mRetryView?.visibility = if (show) View.VISIBLE else View.GONE
        logoutBtn?.visibility = if (show) View.VISIBLE else View.GONE
        if (logoutBtn?.visibility == View.VISIBLE) {
            privacyWrap?.visibility = View.GONE
            showOppoZhimei(false)
        }
    }

    /**
     * Applies one visibility to all login entry views and the agreement area; onResume checks
     * questionBtn's visibility to tell whether this section is showing.
     */
    fun showLoginView(show: Boolean) {
        val aniVisibility = if (show) View.VISIBLE else View.GONE
        mWeiboLoginView?.visibility = aniVisibility
        mWechatLoginView?.visibility = aniVisibility
        questionBtn?.visibility = aniVisibility
        privacyWrap?.visibility = aniVisibility
        otherLoginBtn?.visibility = aniVisibility
        readPrivWrap?.visibility = aniVisibility

        if (show) {
            showOppoZhimei(false)
        } else {
            showOppoZhimei(true)
        }
    }

    /**
     * Reads the stored last login type under "kltact", defaulting to 0. The tips bar is filled and
     * shown only when the type is positive, getACString knows it, the bar is not already visible
     * and the login section is showing. For example, a stored User.AC_WECHAT shows the last-login
     * prefix followed by that route's label.
     */
    override fun onResume() {
        super.onResume()
        val spUtils = SPUtils.getInstance(context)
        val lastLoginType = spUtils.getInt("kltact", 0)
        val lastLoginString = getACString(lastLoginType)
        if (lastLoginType > 0) {
            if (tipsBar?.visibility != View.VISIBLE) {
                if (lastLoginString != null && lastLoginString.length > 0) {
                    if (questionBtn?.visibility == View.VISIBLE) {
                        tipsBar?.setTitle(lastLoginString)
                        tipsBar?.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Called on every resume; showShineText itself makes sure the slogan animates once per
        // fragment instance.
        showShineText()
    }

    fun showOppoZhimei(show: Boolean) {
    }

    /**
     * Maps a stored login type to the last-login prefix plus a label; 0 and any other unknown type
     * give null, which onResume treats as nothing to show.
     */
    fun getACString(acType: Int): String? {
        val str = if (acType == User.AC_BRAMENIX) {
            "邮箱登录"
        } else if (acType == User.AC_WECHAT) {
            "微信登录"
        } else if (acType == User.AC_WEIBO) {
            "微博登录"
        } else if (acType == User.AC_Phone) {
            "手机号登录"
        } else {
            null
        }
        if (str != null) {
            val lastLoginPrefix = "上次登录方式："
            return lastLoginPrefix + str
        }
        return null
    }

    /**
     * Set before the delayed task is posted, so a second onResume within the delay cannot schedule
     * it again.
     */
    private var hasShowShineText: Boolean = false
    private fun showShineText() {
        if (hasShowShineText) {
            return
        }
        // Waits 400 ms on API 31 and later and 100 ms otherwise before animating.
        val delay = if (Build.VERSION.SDK_INT >= 31) {
            400
        } else {
            100
        }
        hasShowShineText = true

        asyncUIDelay({
            // The slogan comes from CMDManager under "CMD_SplashText_YanYan", with the bracketed
            // literal as the fallback; sloganView is read only when the delayed task runs, through
            // a safe call.
            val sloganText = CMDManager.getSharedInstance().stringValueForCMD("CMD_SplashText_YanYan", "「记录字句，发现共鸣」")
            sloganView?.animateText(sloganText)
        }, delay.toLong())
    }

    /**
     * The single place that changes privLineChecked; it also swaps the check image, so the icon
     * always matches the flag.
     */
    private fun switchPrivLineChecked(checked: Boolean) {
        privLineChecked = checked
        privCheckImage?.setImageResource(
            if (privLineChecked) {
                R.mipmap.icon_check_circle_checked
            } else {
                R.mipmap.icon_check_circle
            }
        )
    }
}

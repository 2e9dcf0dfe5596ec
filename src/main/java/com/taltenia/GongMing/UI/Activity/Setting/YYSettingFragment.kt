/*
 * Builds the settings screen: it inflates the layout, looks up every row and button, attaches
 * click handlers, and fills in the account header, membership badge and phone-binding text from
 * AccountManager. Most handlers open another screen by storing a data-source object in
 * IntentExtraManager under the target activity's name and then starting that activity with a bare
 * Intent. Remote CMD values from CMDManager choose how the log-off row behaves and whether the
 * sponsor row is shown. EventBus subscribers re-render the header, phone text and membership badge
 * when other screens post changes. The companion's logoutData wipes all per-user managers, and
 * doLogOut uses it to return to the launch screen.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BindPhoeneEvent
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.CardZanManager
import com.taltenia.GongMing.Beans.CommentZanManager
import com.taltenia.GongMing.Beans.FeedManager
import com.taltenia.GongMing.Beans.FinishMainActivity
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.NewFeedBackNoticeEvent
import com.taltenia.GongMing.Beans.NoticeManager
import com.taltenia.GongMing.Beans.ReloadMyUserCenterHeaderInfo
import com.taltenia.GongMing.Beans.SystemConfigManager
import com.taltenia.GongMing.Beans.TextCategoryManager
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.VipInfoChangedEvent
import com.taltenia.GongMing.Beans.YYMusicManager
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookActivity
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookDataSource
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookMode
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneActivity
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneDataSource
import com.taltenia.GongMing.UI.Activity.Setting.BindPhone.YYEnterPhoneFragment
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListActivity
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListDataSource
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListType
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageDataSource
import com.taltenia.GongMing.UI.Component.RoundImageView
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYRedDotView
import com.taltenia.GongMing.UI.Component.YYSettingItemView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.push.YYPushHandler
import com.taltenia.GongMing.widget.Widget_Custom.YYWidgetCustomConfigStore
import com.taltenia.GongMing.widget.forceRefreshWidget
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onLongClick
import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.utils.AppUtils

/**
 * A title fragment whose view fields are all null until onCreateView runs; helpers such as
 * updateUserInfo and refillVipItem only write through safe calls, except where a non-null view is
 * asserted.
 */
class YYSettingFragment : YYTitleFragment() {

    /**
     * Holds the inflated layout; it is later used as the parent for the title bar, the logout
     * action sheet and the log-off alerts.
     */
    private var rootView: ViewGroup? = null

    private var privacyListWrap: ViewGroup? = null
    private var userInfoItem: ViewGroup? = null
    private var avatarImageView: RoundImageView? = null
    private var usernameTextView: TextView? = null
    private var introTextView: TextView? = null
    private var actypeTextView: TextView? = null

    /**
     * Buttons in the privacy-list area; each opens a web page with sharing hidden.
     */
    private var userInfoListBtn: Button? = null
    private var sdkListBtn: Button? = null

    private var privacyWrap: ViewGroup? = null
    private var privacyBtn: Button? = null
    private var agreementBtn: Button? = null
    private var icpBtn: TextView? = null

    /**
     * Its right-hand text shows the formatted bound phone, refreshed by updateUserInfo.
     */
    private var bindPhoneItem: YYSettingItemView? = null
    private var adviceItem: YYSettingItemView? = null
    private var fiveStarItem: YYSettingItemView? = null
    private var wechatItem: YYSettingItemView? = null
    private var weiboItem: YYSettingItemView? = null
    private var versionTextView: TextView? = null
    private var aboutItem: YYSettingItemView? = null
    private var clearCacheItem: YYSettingItemView? = null
    private var sponsorItem: YYSettingItemView? = null
    private var logoutItem: YYSettingItemView? = null
    private var logOffItem: YYSettingItemView? = null

    private var setFontItem: YYSettingItemView? = null
    private var shieldManagItem: YYSettingItemView? = null

    private var notiItem: YYSettingItemView? = null
    private var vipItem: YYSettingItemView? = null
    private var widgetItem: YYSettingItemView? = null
    /**
     * Created only while the new-widget hint flag is unset; otherwise it stays null and the widget
     * row's hide() call does nothing.
     */
    private var widgetRedDot: YYRedDotView? = null

    /**
     * Order matters here: views are looked up first, handlers attached next, and only then are
     * initActions and updateUserInfo called, because those two write to the fields looked up
     * above.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater!!.inflate(R.layout.fragment_setting, container, false) as ViewGroup
        // The title bar is configured and added to the root before any lookups, so the layout's
        // own rows keep their ids unaffected.
        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)
        userInfoItem = rootView?.findViewById(R.id.st_item_edit_user_info)
        adviceItem = rootView?.findViewById<YYSettingItemView>(R.id.st_item_advice)
        fiveStarItem = rootView?.findViewById(R.id.st_item_five_star)
        wechatItem = rootView?.findViewById(R.id.st_item_wechat)
        weiboItem = rootView?.findViewById(R.id.st_item_weibo)
        aboutItem = rootView?.findViewById(R.id.st_item_abount)
        sponsorItem = rootView?.findViewById(R.id.st_item_sponsor)
        clearCacheItem = rootView?.findViewById(R.id.st_item_clear_cache)
        logoutItem = rootView?.findViewById(R.id.st_item_logout)
        versionTextView = rootView?.findViewById(R.id.st_item_version)

        shieldManagItem = rootView?.findViewById(R.id.st_item_shield)
        setFontItem = rootView?.findViewById(R.id.st_item_setfont)
        vipItem = rootView?.findViewById(R.id.st_item_vip)
        notiItem = rootView?.findViewById(R.id.st_item_noti)
        privacyListWrap = rootView?.findViewById(R.id.wrap_privlist)
        userInfoListBtn = rootView?.findViewById(R.id.btn_userinfolist)
        sdkListBtn = rootView?.findViewById(R.id.btn_sdklist)
        privacyWrap = rootView?.findViewById(R.id.wrap_privacy)
        privacyBtn = rootView?.findViewById(R.id.btn_launch_privacy)
        agreementBtn = rootView?.findViewById(R.id.btn_launch_agreement)
        icpBtn = rootView?.findViewById(R.id.btn_icp)
        widgetItem = rootView?.findViewById(R.id.st_item_widget)
        logOffItem = rootView?.findViewById(R.id.st_item_logoff)
        bindPhoneItem = rootView?.findViewById(R.id.st_item_bindphone)

        // These labels combine the app's full name from CMDManager with fixed suffixes, so they
        // follow whatever name that call returns.
        adviceItem?.setLeftText("给「" + CMDManager.AppFullName() + "」建议")
        wechatItem?.setLeftText(CMDManager.AppFullName() + "微信公众号")
        weiboItem?.setLeftText(CMDManager.AppFullName() + "微博号")

        // The web-page buttons all use one pattern: the data source is handed over through
        // IntentExtraManager keyed by "YYWebPageActivity", not as Intent extras, and hideShare is
        // set true, unlike the openWebPage helper below.
        privacyBtn?.setOnClickListener {
            val ds = YYWebPageDataSource()
            ds.url = "https://app.example/app/View/privacy.html"
            ds.hideShare = true
            IntentExtraManager.addExtra("YYWebPageActivity", ds)
            val intent = Intent(activity, YYWebPageActivity::class.java)
            startActivity(intent)
        }

        agreementBtn?.setOnClickListener {
            val ds = YYWebPageDataSource()
            ds.url = "https://app.example/app/View/agreement.html"
            ds.hideShare = true
            IntentExtraManager.addExtra("YYWebPageActivity", ds)
            val intent = Intent(activity, YYWebPageActivity::class.java)
            startActivity(intent)
        }

        userInfoListBtn?.setOnClickListener {
            val ds = YYWebPageDataSource()
            ds.url = "https://app.example/app/View/userinfo.html"
            ds.hideShare = true
            IntentExtraManager.addExtra("YYWebPageActivity", ds)
            val intent = Intent(activity, YYWebPageActivity::class.java)
            startActivity(intent)
        }

        sdkListBtn?.setOnClickListener {
            val ds = YYWebPageDataSource()
            ds.url = "https://app.example/app/View/sdklist.html"
            ds.hideShare = true
            IntentExtraManager.addExtra("YYWebPageActivity", ds)
            val intent = Intent(activity, YYWebPageActivity::class.java)
            startActivity(intent)
        }

        // This link opens through YYOpenApi rather than the in-app web activity.
        icpBtn?.setOnClickListener {
            YYOpenApi.openWebPage("https://beian.miit.gov.cn", false)
        }

        notiItem?.setOnClickListener {
            val intent = Intent(activity, YYSetPushActivity::class.java)
            startActivity(intent)
        }

        // The flag is false until the widget row is tapped once. On a fresh install it reads
        // false, so the red dot is shown; after a tap it is true, and later views of this screen
        // skip the dot.
        val show = SPUtils.getInstance(context).getBoolean("YYHint_NewWidget", false)
        if (!show) {
            widgetRedDot = YYRedDotView(context!!)
            widgetRedDot?.setNewStyle(true)
            widgetRedDot?.attachToView(widgetItem?.getRightTextView())
            // Margins are given in dp and converted to pixels so the dot's offset matches across
            // screen densities.
            widgetRedDot?.setDotMargin(UIUtils.dip2Px(0), UIUtils.dip2Px(18))
            widgetRedDot?.show()
        }
        widgetItem?.setOnClickListener {
            // The flag is saved before navigating, so the dot stays gone even if the user backs
            // out of the widget screen at once.
            SPUtils.getInstance(context).putBoolean("YYHint_NewWidget", true)
            widgetRedDot?.hide()
            val intent = Intent(activity, YYWidgetSettingActivity::class.java)
            startActivity(intent)
        }
        // The log-off path depends on the CMD value (default 1) and the card count. With more than
        // 100 cards, modes 0 and 1 show the contact alert and any other mode opens
        // YYLogoffActivity. With 100 or fewer, only mode 0 shows the alert. Example: with the
        // default mode 1, an account with 150 cards gets the alert, and one with 50 cards goes to
        // the log-off screen.
        logOffItem?.setOnClickListener {
            val logmode = CMDManager.getSharedInstance().integerValueForCMD("CMD_UserLogoffType", 1)
            val accountManager = AccountManager.getSharedInstance()
            if (accountManager.getCardCount() > 100) {
                if (logmode == 1 || logmode == 0) {
                    val alert = YYAlertView(UIUtils.getContext())
                    alert.showInView(UIUtils.getGlobalWindow(rootView), null,
                            "注销账号后该账号下所有数据都会被清除，为避免误操作，请联系微博「一言App」或发送邮件至support@mail.example，我们会帮助您注销。",
                            null, "知道了")
                } else {
                    val intent = Intent(activity, YYLogoffActivity::class.java)
                    startActivity(intent)
                    MobclickAgent.onEvent(ContextUtils.getAppContext(), "EnterLogoff")
                }
            } else {
                if (logmode == 0) {
                    val alert = YYAlertView(UIUtils.getContext())
                    alert.showInView(UIUtils.getGlobalWindow(rootView), null,
                            "注销账号后该账号下所有数据都会被清除，为避免误操作，请联系微博「一言App」或发送邮件至support@mail.example，我们会帮助您注销。",
                            null, "知道了")
                } else {
                    val intent = Intent(activity, YYLogoffActivity::class.java)
                    startActivity(intent)
                    MobclickAgent.onEvent(ContextUtils.getAppContext(), "EnterLogoff")
                }
            }
        }

        // An unbound account goes straight to phone entry with no data source stored. A bound
        // account gets a two-item sheet whose tags, 1 and 2, pick the fragment type passed to the
        // same activity.
        bindPhoneItem?.setOnClickListener {
            val hasBind = AccountManager.getSharedInstance().hasBindPhone()
            if (!hasBind) {
                val intent = Intent(activity, YYEnterPhoneActivity::class.java)
                startActivity(intent)
            } else {
                val item1 = YYActionSheetItem()
                item1.title = "换绑手机号"
                item1.tag = 1
                val item2 = YYActionSheetItem()
                item2.title = "解绑手机号"
                item2.tag = 2

                // The sheet is shown before its listener is attached; the listener only handles
                // later taps, so this order works.
                val sheet = YYActionSheet(UIUtils.getContext(), arrayListOf(item1, item2))
                sheet.showInGlobalWindow()
                sheet.setOnClickActionSheetItem {
                    when (it.tag) {
                        1 -> {
                            val ds = YYEnterPhoneDataSource()
                            ds.fragType = YYEnterPhoneFragment.type_EnterPhoneBind
                            IntentExtraManager.addExtra("YYEnterPhoneActivity", ds)
                            val intent = Intent(activity, YYEnterPhoneActivity::class.java)
                            startActivity(intent)
                        }
                        2 -> {
                            val ds = YYEnterPhoneDataSource()
                            ds.fragType = YYEnterPhoneFragment.type_UnBind
                            IntentExtraManager.addExtra("YYEnterPhoneActivity", ds)
                            val intent = Intent(activity, YYEnterPhoneActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }
        }

        // Both privacy areas are made visible in code, whatever their visibility in the layout.
        privacyListWrap?.visibility = View.VISIBLE
        privacyWrap?.visibility = View.VISIBLE

        // The header views must be looked up before updateUserInfo runs below, since it asserts
        // avatarImageView is non-null.
        avatarImageView = rootView?.findViewById(R.id.setting_avatar_imageview)
        usernameTextView = rootView?.findViewById(R.id.setting_username_textview)
        introTextView = rootView?.findViewById(R.id.setting_intro_textview)
        actypeTextView = rootView?.findViewById(R.id.setting_actype_textview)

        initActions()
        updateUserInfo()
        versionTextView?.setText("一言YAN V" + AppUtils.getVersionName())
        // A long press on the version text shows the distribution channel in a toast, passing 1000
        // as its duration argument.
        versionTextView?.onLongClick {
            YYToast.makeText(UIUtils.getContext(), "channel:" + AppUtils.getAppChannel(), 1000).show()
        }

        // With the default of 1 the sponsor row stays; any CMD value of 0 or below removes it from
        // the layout.
        if(CMDManager.getSharedInstance().integerValueForCMD("CMD_ShowSponsor",1) <= 0){
            sponsorItem?.visibility = View.GONE
        }

        updateFeedBackNotice()

        // The view returned is the swipe-back wrapper around rootView, not rootView itself.
        return attachToSwipeBack(rootView!!)
    }

    /**
     * Wires the setting rows that use setOnSelect, plus the header's onClick, and fills the
     * sponsor and membership badges.
     */
    fun initActions() {
        val spannableString = SpannableString("●  让一言变得更好")
        // Only index 0 to 1, the leading bullet, is colored; the rest of the text keeps the row's
        // default color.
        spannableString.setSpan(ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        sponsorItem?.getRightTextView()?.setText(spannableString)
        sponsorItem?.setOnSelect {
            // It opens through openWebPage, so the share option is not hidden, and an analytics
            // event is logged.
            openWebPage("http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=402296231&idx=1&sn=2122076f947c8bc01bd2bc4d3e1d978e#rd")
            MobclickAgent.onEvent(ContextUtils.getAppContext(), "Sponsor")
        }

        refillVipItem()
        vipItem?.setOnSelect {
            val intent = Intent(activity, VipCenterActivity::class.java)
            startActivity(intent)
        }

        // The header is a plain ViewGroup, not a setting row, so it uses Anko's onClick. The
        // current user is passed in EditUserInfo mode to NewBookActivity.
        userInfoItem?.onClick {
            val ds = NewBookDataSource()
            ds.user = AccountManager.getSharedInstance().user
            ds.mode = NewBookMode.EditUserInfo
            IntentExtraManager.addExtra("NewBookActivity", ds)
            val intent = Intent(activity, NewBookActivity::class.java)
            startActivity(intent)
        }

        adviceItem?.setOnSelect {
            val user = AccountManager.getSharedInstance().user
            // The query string carries the user's name and uid. If user is null, string
            // concatenation puts the literal text null in both fields.
            val params = "nickname=" + user?.username + "&avatar=https://txc.qq.com/static/desktop/img/products/def-product-logo.png&openid="+ user?.uid

            YYOpenApi.openWebPage("https://support.qq.com/product/YOUR_PRODUCT_ID", false, params)
        }

        fiveStarItem?.setOnSelect {
            YYOpenApi.launchAppDetail("com.fenvozo.yan")
        }

        wechatItem?.setOnSelect {
            // The account id is copied to the clipboard first, so it is already in place whichever
            // alert button is chosen.
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clipData = ClipData.newPlainText("BrameNixContent", "example-account")
            clipboard?.setPrimaryClip(clipData)

            val alertView = YYAlertView(UIUtils.getContext())
            alertView.showInView(UIUtils.getGlobalWindow(), null, "已复制一言公众号ID，在微信中粘贴搜索公众号即可。", "取消", "去搜索")
            // Index 1 is the second button passed to showInView, the confirm one; the cancel
            // button at index 0 only closes the alert.
            alertView.setOnClickAlertButtonAtIndex { _, index ->
                if (index == 1) {
                    YYOpenApi.openWechatApp(this)
                }
            }

        }

        weiboItem?.setOnSelect {
            openWebPage("http://weibo.com/u/YOUR_WEIBO_UID?topnav=1&wvr=6&topsug=1&is_all=1")
        }

        aboutItem?.setOnSelect {
            openWebPage("http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=208475639&idx=1&sn=2ac8a251a22a7992371e2f9ffb9d8745#rd")
        }

        // The photo cache size is measured before clearing, and the music cache's freed size is
        // added to it. Example: 3 MB of images plus 2 MB returned by YYMusicManager gives a 5 MB
        // total in the toast. The row is disabled until the work ends, to block repeated taps.
        clearCacheItem?.setOnSelect {
            val cacheDir = GlideApp.getPhotoCacheDir(UIUtils.getContext())
            var totalSize = FileUtils.getFolderSize(cacheDir)
            clearCacheItem?.isEnabled = false
            val context = UIUtils.getContext()
            // Glide's disk-cache clearing must run off the main thread, so it runs in
            // asyncDispatch, and the row is re-enabled and the toast shown back on the UI thread.
            asyncDispatch {
                GlideApp.get(context).clearDiskCache()
                totalSize += YYMusicManager.clearCache()
                val cleandSize = FileUtils.formateFileSize(totalSize)

                asyncUI {
                    clearCacheItem?.isEnabled = true
                    YYToast.makeText(UIUtils.getContext(), "已清除缓存" + cleandSize, 1000).show()
                }
            }
        }

        // A single red confirm item with tag 101 is shown inside rootView, not the global window.
        // Only that tag triggers doLogOut; closing the sheet does nothing.
        logoutItem?.setOnSelect {
            val item = YYActionSheetItem()
            item.title = "确定退出登录"
            item.textColor = Color.RED
            item.tag = 101
            val sheet = YYActionSheet(UIUtils.getContext(), arrayListOf(item))
            sheet.showInView(rootView!!)
            sheet.setOnClickActionSheetItem {
                if (it.tag == 101) {
                    doLogOut()
                }
            }
        }

        // The shield list reuses UserListActivity, with the Shield type and title passed through
        // IntentExtraManager.
        shieldManagItem?.setOnSelect {
            val ds = UserListDataSource()
            ds.title = "屏蔽管理"
            ds.type = UserListType.Shield
            IntentExtraManager.addExtra("UserListActivity", ds)
            val intent = Intent(activity, UserListActivity::class.java)
            startActivity(intent)
        }

        setFontItem?.setOnSelect {
            val intent = Intent(activity, YYSetFontSizeActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * Maps viptype 1 to 4 to the not-opened, expired, yearly and lifetime labels; any other value
     * leaves the text empty, so only the bullet shows.
     */
    private fun refillVipItem() {
        val user = AccountManager.getSharedInstance().user
        var text = ""
        if (user.viptype == 1) {
            text = "暂未开通会员"
        } else if (user.viptype == 2) {
            text = "会员已到期"
        } else if (user.viptype == 3) {
            text = "已开通年会员"
        } else if (user.viptype == 4) {
            text = "已开通终身会员"
        }

        val spannableString = SpannableString("●  " + text)
        // The bullet is gold once the user has entered the VIP page, and a translucent red (alpha
        // A0) before that, acting as an unseen-page marker.
        var color = Color.parseColor("#E8BC8B")
        if(!AccountManager.getSharedInstance().hasEnterVipPage()){
            color = Color.parseColor("#A0FF0000")
        }
        spannableString.setSpan(ForegroundColorSpan(color), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        vipItem?.getRightTextView()?.setText(spannableString)
    }

    /**
     * Per-user data is cleared before the launch screen starts. This activity is finished, and
     * FinishMainActivity is posted so the main activity closes too, leaving only the launch
     * screen.
     */
    fun doLogOut() {
        logoutData()
        startActivity(Intent(activity, YYLaunchScreenActivity::class.java))
        activity?.finish()
        EventBus.getDefault().post(FinishMainActivity(0))
    }

    /**
     * Unlike the privacy and agreement buttons, this helper leaves hideShare at its default.
     */
    private fun openWebPage(url: String) {
        val ds = YYWebPageDataSource()
        ds.url = url
        IntentExtraManager.addExtra("YYWebPageActivity", ds)
        startActivity(Intent(activity, YYWebPageActivity::class.java))
    }

    /**
     * Re-reads the user from AccountManager on each call, so event handlers can call it after any
     * account change.
     */
    fun updateUserInfo() {
        val user = AccountManager.getSharedInstance().user
        if (user?.largeavatar != null) {
            // Glide is bound to the application context, not this fragment, with the default
            // avatar as a placeholder while the large avatar loads.
            GlideApp.with(ContextUtils.getAppContext()).asDrawable().load(user?.largeavatar).placeholder(R.mipmap.yy_default_avatar)
                    .into(avatarImageView!!)
        } else {
            avatarImageView?.setImageResource(R.mipmap.yy_default_avatar)
        }

        usernameTextView?.text = user?.username
        introTextView?.text = user?.getIntro()
        actypeTextView?.text = getACString()

        // When getFormatPhone returns null, the row shows the fixed no-phone text instead.
        val bindPhone = AccountManager.getSharedInstance().user.getFormatPhone()
        bindPhoneItem?.setRightText(bindPhone ?: "无")
    }

    /**
     * Returns a label by account type. For the AC_BRAMENIX type, the stored mail address is shown
     * when present, and a generic email-login label otherwise. Unknown types return null, which
     * clears the text view.
     */
    fun getACString(): String? {
        val user = AccountManager.getSharedInstance().user
        var actypeStr: String? = null
        if (user?.actype == User.AC_WECHAT) {
            actypeStr = "微信登录"
        } else if (user?.actype == User.AC_WEIBO) {
            actypeStr = "微博登录"
        } else if (user?.actype == User.AC_BRAMENIX) {
            if (AccountManager.getSharedInstance().user?.mail != null) {
                actypeStr = AccountManager.getSharedInstance().user?.mail
            } else {
                actypeStr = "邮箱登录"
            }
        } else if (user?.actype == User.AC_Phone) {
            actypeStr = "手机号登录"
        }
        return actypeStr
    }

    override fun getTitleContent(): String? {
        return "设置"
    }

    /**
     * The subscribers run on the main thread, so they can write to views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReloadHeaderInfo(message: ReloadMyUserCenterHeaderInfo) {
        updateUserInfo()
    }

    fun updateFeedBackNotice() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewFeedBackNotice(message: NewFeedBackNoticeEvent) {
        updateFeedBackNotice()
    }

    /**
     * Rebuilds the membership badge, including its bullet color, when VIP state changes elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipInfoChangedNotice(message: VipInfoChangedEvent) {
        refillVipItem()
    }

    /**
     * Binding or unbinding elsewhere changes the phone text, so the whole header is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindPhone(message: BindPhoeneEvent) {
        updateUserInfo()
    }

    companion object {
        /**
         * Lives in the companion object so it can be called without a fragment instance. It clears
         * the account first, then the notice, feed, like, config and category managers, signs the
         * analytics profile off and logs out of push. Finally it clears the widget book source if
         * needed and forces a widget refresh, so no widget shows the old user's content.
         */
        fun logoutData() {
            AccountManager.getSharedInstance().clearData()
            NoticeManager.clearData()
            FeedManager.clearData()
            CardZanManager.getSharedManager().clearData()
            CommentZanManager.getSharedManager().clearData()
            SystemConfigManager.clearData()
            MobclickAgent.onProfileSignOff()
            TextCategoryManager.clearData()
            YYPushHandler.logout()

            YYWidgetCustomConfigStore.clearBookSourceIfNeeded(ContextUtils.getAppContext())
            forceRefreshWidget(ContextUtils.getAppContext(), true)
        }
    }
}

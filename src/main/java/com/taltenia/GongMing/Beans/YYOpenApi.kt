package com.taltenia.GongMing.Beans

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.App.AppURLHandler
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.UI.Activity.CollectPage.CollectActivity
import com.taltenia.GongMing.UI.Activity.CollectPage.CollectActivityConfig
import com.taltenia.GongMing.UI.Activity.CollectPage.CollectActivityType
import com.taltenia.GongMing.UI.Activity.CollectPage.CollectFragment
import com.taltenia.GongMing.UI.Activity.CommentPage.CommentActivity
import com.taltenia.GongMing.UI.Activity.CommentPage.CommentActivityDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Vertical
import com.taltenia.GongMing.UI.Activity.Topic.DetailTopicActivity
import com.taltenia.GongMing.UI.Activity.Topic.TopicDetailPageDataSource
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Activity.VipPage.YYCouponActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageDataSource
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import bramenix.kyle.library_third.context.ContextUtils

/**
 * 各页面共用的操作：同感、收藏、评论、屏蔽、不喜欢、发卡、会话检查、会员状态查询，以及打开话题、
 * 文集、网页、兑换页、系统设置等页面。
 */
object YYOpenApi {

    /**
     * Cards whose like / unlike request is in flight; a card is taken out when its answer arrives.
     */
    val tmpDoLikeCards = ArrayList<BaseTextCard>()

    /**
     * Entries looked for in the IP query answer; the index of the first one found is reported
     * (yiyanov). No entries are given in this code, so nothing is reported.
     */
    val ovArray = ArrayList<String>()

    private fun appContext(): Context = ContextUtils.getAppContext()

    private fun topActivity(): Activity? {
        return (appContext() as? BaseApplication)?.curTopActivity()
    }

    /**
     * Starts the intent from the fragment's activity, else from the top activity, else from the
     * application context as a new task.
     */
    private fun startPage(fragment: Fragment?, intent: Intent) {
        val activity = fragment?.activity ?: topActivity()
        try {
            if (activity != null) {
                activity.startActivity(intent)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                appContext().startActivity(intent)
            }
        } catch (e: Exception) {
        }
    }

    private fun startPage(fragment: Fragment?, cls: Class<*>) {
        startPage(fragment, Intent(fragment?.activity ?: topActivity() ?: appContext(), cls))
    }

    private fun toast(text: String) {
        YYToast.makeText(UIUtils.getContext(), text, 1000).show()
    }

    // region pages

    /**
     * Card web views are drawn in software on systems before Android 6.0, whose WebView does not
     * draw reliably in a hardware layer inside a scroll view.
     */
    fun needSoftwareLayer(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
    }

    /**
     * App URLs (VIP page, store, Taobao) are handled by AppURLHandler; any other URL opens in the
     * in-app web page, posting postString when it is given.
     */
    @JvmOverloads
    fun openWebPage(url: String?, hideShare: Boolean = false, postString: String? = null) {
        if (url.isNullOrEmpty()) {
            return
        }
        if (AppURLHandler.handleUrl(url)) {
            return
        }
        val dataSource = YYWebPageDataSource()
        dataSource.url = url
        dataSource.postString = postString
        dataSource.hideShare = hideShare
        IntentExtraManager.addExtra("YYWebPageActivity", dataSource)
        startPage(null, YYWebPageActivity::class.java)
    }

    fun openVipPage() {
        startPage(null, VipCenterActivity::class.java)
    }

    fun openCouponPage() {
        startPage(null, YYCouponActivity::class.java)
    }

    fun openTopic(topicCard: BaseTextCard?, fragment: Fragment?) {
        if (topicCard == null) {
            return
        }
        IntentExtraManager.addExtra("DetailTopicActivity", TopicDetailPageDataSource(topicCard))
        startPage(fragment, DetailTopicActivity::class.java)
    }

    /**
     * Opens the book's card list; from my own user center it is listed as one of my books.
     */
    fun openBook(book: Book?, fragment: Fragment?, isMyUserCenter: Boolean) {
        if (book == null || book.bookid == null) {
            return
        }
        val dataSource = TagTextCardListDataSource()
        dataSource.book = book
        dataSource.autoRefresh = true
        dataSource.isInMyBook = isMyUserCenter
        dataSource.listStyle = getTagListStyle_Vertical()
        IntentExtraManager.addExtra("TagTextCardListActivity", dataSource)
        startPage(fragment, TagTextCardListActivity::class.java)
    }

    /**
     * Opens the book choice for collecting the card, with the last used book selected.
     */
    fun onClickCollect(textCard: BaseTextCard?, fragment: Fragment?) {
        if (textCard == null || textCard.textcardid == null) {
            return
        }
        val config = CollectActivityConfig()
        config.title = "收藏到文集"
        config.textCard = textCard
        config.activityType = CollectActivityType.Collect
        config.selectedBookId = CollectFragment.historyCollectBookId
        IntentExtraManager.addExtra("CollectActivity", config)
        startPage(fragment, CollectActivity::class.java)
    }

    fun onClickComment(textCard: BaseTextCard?, fragment: Fragment?) {
        if (textCard == null || textCard.textcardid == null) {
            return
        }
        val dataSource = CommentActivityDataSource()
        dataSource.textCard = textCard
        IntentExtraManager.addExtra("CommentActivity", dataSource)
        startPage(fragment, CommentActivity::class.java)
    }

    /**
     * The store page of an app (market://), or its web page when no store app is there.
     */
    fun launchAppDetail(appPkg: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPkg"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(appContext().packageManager) != null) {
            startPage(null, intent)
        } else {
            openWebPage("https://a.app.qq.com/o/simple.jsp?pkgname=$appPkg")
        }
    }

    private const val TBPackageName = "com.taobao.taobao"

    fun isTBInstalled(): Boolean {
        return isAppInstalled(TBPackageName)
    }

    private fun isAppInstalled(pkg: String): Boolean {
        return try {
            appContext().packageManager.getPackageInfo(pkg, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Opens the Taobao URL in the Taobao app.
     */
    fun jumpToTB(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        val tbUrl = url.replaceFirst("https://", "taobao://").replaceFirst("http://", "taobao://")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tbUrl))
        intent.setPackage(TBPackageName)
        startPage(null, intent)
    }

    fun openWechatApp(fragment: Fragment?) {
        val intent = appContext().packageManager.getLaunchIntentForPackage("com.tencent.mm")
        if (intent == null) {
            toast("未安装微信")
            return
        }
        startPage(fragment, intent)
    }

    /**
     * This app's page in the system settings (permissions).
     */
    fun openApplicationInfoPage() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", appContext().packageName, null)
        startPage(null, intent)
    }

    /**
     * This app's notification settings (the app's settings page before Android 8).
     */
    fun jumpToNotiSetting(activity: Activity) {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", activity.packageName, null)
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            openApplicationInfoPage()
        }
    }

    // endregion

    // region card actions

    /**
     * Likes the card, or takes the like back when it is liked (newlike / cancellike). Returns
     * false, sending nothing, when the card has no id or its last request is still in flight;
     * completion gets the card and whether the request went through.
     */
    fun doLikeCard(textCard: BaseTextCard?, completion: ((BaseTextCard, Boolean) -> Unit)?): Boolean {
        if (textCard == null || textCard.textcardid.isNullOrEmpty()) {
            return false
        }
        if (tmpDoLikeCards.contains(textCard)) {
            return false
        }
        tmpDoLikeCards.add(textCard)
        val toLike = !textCard.hasliked
        val url = if (toLike) YYHttpRequestUtils.url_NewLike else YYHttpRequestUtils.url_CancelLike
        val params = hashMapOf<String, Any>("cardid" to textCard.textcardid!!)
        asyncDispatch {
            DoLikeCardRequest(url, params, textCard, toLike, completion)
        }
        return true
    }

    fun yanLike(textcardid: String?, callback: (Boolean, String) -> Unit) {
        likeRequest(textcardid, true, callback)
    }

    fun yanUnLike(textcardid: String?, callback: (Boolean, String) -> Unit) {
        likeRequest(textcardid, false, callback)
    }

    /**
     * The like state is recorded in CardZanManager when the server takes it; callback gets
     * (went through, error text) on the thread that called.
     */
    private fun likeRequest(textcardid: String?, toLike: Boolean, callback: (Boolean, String) -> Unit) {
        val cardId = textcardid?.toLongOrNull()
        if (cardId == null) {
            callback(false, YYHttpRequestUtils.SERVER_ERR_STRING)
            return
        }
        YYHttpRequestUtils.postRequestForRspMap(
            if (toLike) YYHttpRequestUtils.url_NewLike else YYHttpRequestUtils.url_CancelLike,
            YYHttpRequestUtils.BASE_URL,
            hashMapOf("cardid" to textcardid),
            {
                CardZanManager.getSharedManager().addItem(cardId, if (toLike) CardZanManager.CardZanState_Zan else CardZanManager.CardZanState_NotZan)
                callback(true, "")
            },
            { _, errStr ->
                callback(false, errStr)
            }
        )
    }

    /**
     * Tells the server the user does not want cards like this one (dislikecard).
     */
    fun dislikeCard(textCard: BaseTextCard?) {
        if (textCard == null || textCard.textcardid == null) {
            return
        }
        DislikeCardRequest(textCard)
        toast("将减少此类内容的推荐")
    }

    /**
     * Shields (type 1) or blacklists (type 2) the user, or lifts it when toShield is false
     * (shielduser). completion runs on the UI thread once the server took it.
     */
    fun shieldUser(user: User?, toShield: Boolean, type: Int, completion: (() -> Unit)?) {
        val uid = user?.uid ?: return
        val params = hashMapOf<String, Any>(
            "uid" to uid,
            "type" to type.toString(),
            "cancel" to if (toShield) "0" else "1"
        )
        YYHttpRequestUtils.postRequestForRspMap(YYHttpRequestUtils.url_ShieldUser, YYHttpRequestUtils.BASE_URL, params, {
            asyncUI {
                val msg = if (type == 2) {
                    if (toShield) "已拉黑" else "已解除拉黑"
                } else {
                    if (toShield) "已屏蔽" else "已取消屏蔽"
                }
                toast(msg)
                completion?.invoke()
            }
        }, { _, errStr ->
            asyncUI {
                toast(errStr)
            }
        })
    }

    /**
     * Sends a new or edited card (newtextcard with its picture, newtextcard_np without one). The
     * callbacks run off the UI thread: success gets the server's card (null when unreadable).
     */
    fun newTextCard(textCard: BaseTextCard?, success: (BaseTextCard?) -> Unit, fail: (Exception?, String) -> Unit) {
        if (textCard == null) {
            fail(null, YYHttpRequestUtils.SERVER_ERR_STRING)
            return
        }
        asyncDispatch {
            val url = if (textCard.tmpImage != null) YYHttpRequestUtils.url_NewTextCard else YYHttpRequestUtils.url_NewTextCard_np
            NewTextCardRequest(textCard, fail, url, success)
        }
    }

    // endregion

    // region session and VIP

    /**
     * Checks that the stored login still holds on the server: mail and phone accounts with
     * yiyanchecksession, third-party accounts with checksession. Callbacks run off the UI thread.
     */
    fun retrySession(success: (HashMap<String, Any?>?) -> Unit, failure: (IOException?, String) -> Unit) {
        val user = AccountManager.getSharedInstance().user
        val isThirdParty = user.actype == 2 || user.actype == 3 || user.actype == 4
        val url = if (isThirdParty) YYHttpRequestUtils.url_CheckSession else YYHttpRequestUtils.url_BrameNixCheckSession
        val sessionParams = if (isThirdParty) user.checkSessionParams else user.bramenixCheckSessionParams
        val params = HashMap<String, Any?>()
        sessionParams.forEach { (key, value) -> params[key] = value }
        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspMap(url, YYHttpRequestUtils.BASE_URL, params, success, failure)
        }
    }

    /**
     * Asks the server for the user's VIP state (checkpro) and stores what it answers; completion
     * gets (message, whether the user is VIP now) on the UI thread, false when the request failed.
     */
    fun checkVipInfo(completion: ((String, Boolean) -> Unit)?) {
        YYHttpRequestUtils.postRequestForRspMap(YYHttpRequestUtils.url_CheckPro, YYHttpRequestUtils.BASE_URL, HashMap<String, Any>(), { map ->
            val isVip = fillVipData(map, completion == null)
            asyncUI {
                completion?.invoke(map?.get("msg")?.toString() ?: "", isVip)
            }
        }, { _, errStr ->
            asyncUI {
                completion?.invoke(errStr, false)
            }
        })
    }

    /**
     * Asks the server about a WeChat Pay order (checkwxorder) and stores the VIP state it answers;
     * completion gets (message, whether the user is VIP now).
     */
    fun checkWXOrder(orderId: String?, completion: ((String, Boolean) -> Unit)?) {
        val params = HashMap<String, Any>()
        orderId?.let { params["yanoid"] = it }
        YYHttpRequestUtils.postRequestForRspMap(YYHttpRequestUtils.url_CheckWXOrder, YYHttpRequestUtils.BASE_URL, params, { map ->
            val isVip = fillVipData(map, false)
            asyncUI {
                completion?.invoke(map?.get("msg")?.toString() ?: "", isVip)
            }
        }, CheckWXOrderCallback(completion))
    }

    /**
     * Copies viptype / vipdate of the answer into the stored user; true when the user is VIP
     * afterwards. A change is announced with VipInfoChangedEvent when postChange is set.
     */
    private fun fillVipData(map: HashMap<String, Any?>?, postChange: Boolean): Boolean {
        val account = AccountManager.getSharedInstance()
        if (map == null) {
            return account.isVip()
        }
        val wasVip = account.isVip()
        account.user.fillVipData(map)
        account.saveToDB()
        val isVip = account.isVip()
        if (postChange && wasVip != isVip) {
            asyncUI {
                EventBus.getDefault().post(VipInfoChangedEvent(1))
            }
        }
        return isVip
    }

    /**
     * Queries the network address information (CMD_OVURL or url_OV); OvResponseHandler reports
     * the index of the first ovArray entry in it.
     */
    fun requestOV() {
        val url = CMDManager.getSharedInstance().stringValueForCMD(CMDManager.CMD_OVURL, YYHttpRequestUtils.url_OV)
        asyncDispatch {
            YYHttpRequestUtils.getRequestForRspBody(url, null, HashMap(), OvResponseHandler, OvResponseFailure)
        }
    }

    // endregion
}

/*
 * Sends the app's HTTP requests through OkHttpManager and hands the results to callbacks as a raw
 * ResponseBody, a Gson-parsed map or an error string. Each request method resolves a base URL,
 * appends a relative path and adds a version parameter and a User-Agent header. The Map variants
 * wrap the Body variants, and every request first calls doPing, which switches BASE_URL to
 * Backup_URL once. On failure, getErrorString picks either a network message or the server's
 * errormsg field. searchCard and searchUser build on getRequestForRspBody and keep the last query
 * and moreextra token in object fields, so a repeated call with the same query fills the caller's
 * list with the next page.
 */
package com.taltenia.GongMing.network

import android.os.Build
import android.text.TextUtils

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.App.AppInitManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.UserList
import com.taltenia.GongMing.UI.Activity.Search.DATA_EMPTY as SEARCH_DATA_EMPTY
import com.taltenia.GongMing.UI.Activity.Search.FAILED as SEARCH_FAILED
import com.taltenia.GongMing.UI.Activity.Search.SUCCESS as SEARCH_SUCCESS
import com.taltenia.GongMing.Utils.DateTimeUtils

import java.io.IOException
import java.net.URLEncoder
import java.util.HashMap

import okhttp3.ResponseBody

import bramenix.kyle.library_third.gson.GsonUtils
import bramenix.kyle.library_third.net.OkHttpManager
import bramenix.kyle.library_third.utils.AppUtils

//http 请求 util 类。
object YYHttpRequestUtils {
    //服务器根地址，由系统属性 yan.server 给出（本机的替身服务器），默认 http://127.0.0.1:8080/
    private val serverRoot: String = System.getProperty("yan.server", "http://127.0.0.1:8080/")

    //网络出错通用提示
    const val NETWORK_ERR_STRING = "网络出错，请重试"

    //服务器出错通用提示
    const val SERVER_ERR_STRING = "Sorry, 请重试"

    /**
     * Written only inside the synchronized doPing; once it is true, doPing returns at once, so
     * BASE_URL is switched at most once.
     */
    var hasPinged = false

    val local_url = "http://192.168.101.106:8080/GongMing/"

    //接口地址
    //判断邀请码是否有效
    val url_checkInviteCode = serverRoot + "BrameNixGZH/checkcode"

    /**
     * The url_ values from here on are relative paths: the request methods append them to the
     * resolved base URL, e.g. BASE_URL + "search".
     */
    val url_BrameNixLogin = "yiyanlogin" //头脑风暴登录接口
    val url_BrameNixRegister = "yiyanregister" //头脑风暴注册接口
    val url_LoginFromOtherPlatform = "loginfromotherplatform" //其他平台登录接口
    val url_CheckSession = "checksession" //session检查接口
    val url_BrameNixCheckSession = "yiyanchecksession" //头脑风暴session检查接口

    val url_NewBook_np = "newbook_np"  // 新书接口 （np）

    val url_NewBook = "newbook"  //新书接口

    val url_NewTextCard = "newtextcard" //新卡接口

    val url_NewTextCard_np = "newtextcard_np" //新卡接口  （np）

    val url_NewTopic = "newtopic" //新话题接口

    val url_NewTopic_np = "newtopic_np" //新话题接口  （np）

    val url_GetAllTextCard = "getalltextcard" //全部卡片接口

    val url_GetCommercialTagTextCard = "getcommercialtagtextcarad" //按商业Tag请求卡片接口

    val url_GetOriginalTextCard = "getoriginaltextcard" //自己的所有卡片接口

    val url_GetTextCardByUser = "gettextcardbyuser" //某个用户的所有卡片接口

    val url_GetTextCardInBook = "gettextcardsinbook" //某个书下的所有卡片接口（书架）

    val url_GetFeeds = "getfeeds" //Feeds流接口

    val url_GetUserInfoAndBookList = "getuserinfoandbooklist" //获取用户信息接口

    val url_CollectTextCard = "collectcard" //收藏接口

    val url_GetCollectRecordList = "getcollectrecord" //获取收藏记录接口

    val url_SetPriv = "setpriv" //设置卡片隐私接口

    val url_DeleteCard = "deletecard" //删除卡片

    val url_DeleteBook = "deletebook" //删除书

    val url_Follow = "follow" //关注作者接口

    val url_GetFollowers = "getfollowers" //获取粉丝接口

    val url_GetWriters = "getwriters" //获取关注对象接口

    val url_SetUserInfo = "updateuserinfo" //设置用户信息

    val url_SetUserInfo_np = "updateuserinfo_np" //设置用户信息 （np）

    val url_GetNoticeCount = "getnoticecount" //获取私信未读数量

    val url_GetNoticeList = "getnoticelist" //获取私信列表

    val url_GetTextCard = "gettextcard" //获取卡片详情

    val url_GetTextCardComment = "getcommentbycard" //获取卡片下评论列表

    val url_GetUserComment = "getcommentbyuser" //获取某个用户下所有的评论。

    val url_NewComment = "newcomment" //新评论

    val url_Search = "search" //搜索接口

    val url_SearchMyCard = "searchmycard" //搜索卡片接口

    val url_NewLike = "newlike" //新赞接口

    val url_CancelLike = "cancellike" //取消赞接口

    val url_CheckLiked = "checkliked" //检查是否赞过某一个card接口

    val url_GetCMD = "getcmd"

    val url_DeleteComment = "deletecomment" //删除评论接口

    val url_GetSplash = "getsplashscreen" //获取启动图接口

    val url_DislikeCard = "dislikecard" //不喜欢某张卡片接口

    val url_CheckBlack = "checkb" //检查accid是否被拉黑接口

    val url_Contribute = "contribute" //挑选文字，贡献给头脑风暴接口

    val url_IsBlack = "getisb" //检查某个Account是否在黑名单中接口。

    val url_AddBlackUser = "addbu" //将某个warning用户添加到黑名单。

    val url_AddUserToHot = "addusertohot" //将某个用户加入到用户热榜中。

    val url_GetRecentAuthor = "getrecentauthorlist" //获取最近的作者列表接口

    val url_GetJustComment = "getcommentbycard_jc" //获取某个Card下默认评论的接口

    val url_GetNewFeedsCount = "getnewfeedscount" //获取Feeds流是否有新的数字

    val url_DeleteUserAllComment = "deleteusercomment" //删除某个用户所有的评论

    val url_ZanComment = "likecomment" //评论点赞接口。

    val url_apns = "uploadapns" //上传推送token。

    val url_UpdateBooksOrder = "updatebooksorder" //改书架接口

    val url_TransTextCard = "transtextcard" //转移卡片接口

    val url_GetSquareTabs = "getsquaretabs" //获取广场Tab列表

    val url_GetCardInTopic = "getcardintopic" //获取某个话题下面的card列表

    val url_CollectTopic = "collecttopic" //收藏话题接口

    val url_ContentReport = "contentreport" //内容Report接口

    val url_ShieldUser = "shielduser" //屏蔽用户接口

    val url_GetMyShieldUser = "getmyshielduser" //查询自己屏蔽列表

    val url_crossTime = "crosstime"

    val url_requestVipPage = "getvipproduct" //请求会员商品信息

    val url_CheckPro = "checkpro" //校验是否是头脑风暴高级版接口

    val url_CreateWXOrder = "createwxorder" //创建微信订单接口

    val url_CheckWXOrder = "checkwxorder" //检验微信订单接口

    val url_RemoveFollower = "removefollower" //移除粉丝接口

    val url_RemoveNotice = "removenotice" //清空私信提示接口

    val url_NextMusic = "nextmusic" //获取下一首音乐的接口

    val url_GetNextMusicInfo = "getmusicinfo" //获取音乐详情接口

    val url_GetTempStorage = "gettempstorage" //获取暂存卡片接口

    val url_GetUserPushSetting = "getuserpushvalues" //获取用户推送设置接口

    val url_SetPushSettings = "setpushvalues" //设置推送设置接口

    val url_GetTodayCard = "gettodaycard" //获取今日卡片的接口

    val url_GetWidgetBookCard = "getwidgetbookcard" //获取书卡片接口。（用于widget）

    val url_VerifyAndBindPhone = "verifyandbindpn" //验证并绑定手机号

    val url_BindPhone = "bindpn" //绑定/解绑定手机号

    val url_YanOV = "yiyanov"

    val url_GetVipGift = "GetVipGift" //领取会员回馈的接口

    val url_userLogOff = "userlogoff" //用户注销接口

    val url_GetAlertWindow = "getalertwindow" //获取弹窗

    val url_phoneLogin = "yiyanphonelogin" //手机号登录

    val url_OneKeyBindPhone = "OneKeyBindPhone" //一键绑定、登录

    val url_coupon = "couponcode" //上传优惠码

    val url_GetSmsTemplateId = "getsmstemplateid" //获取验证码模版id

    val url_SendSmsVerifyCode = "sendsmsverifycode" //发送验证码

    val url_CheckSmsVerifyCode = "checksmsverifycode" //检测验证码

    /**
     * Also a full URL; it needs a null baseUrl, otherwise the base would be put in front of it.
     */
    val url_OV = serverRoot + "ipquery" //IP查询



    //服务器地址。
    var OLD_BASE_URL = serverRoot + "bramenix/"
    /**
     * OLD_BASE_URL and Backup_URL both start from the same serverRoot value; they are vars, and
     * the request methods compare baseUrl against them by string equality.
     */
    var Backup_URL = serverRoot + "bramenix/" // HTTPS备用

    /**
     * Starts as OLD_BASE_URL and is set to Backup_URL by the first doPing; it is also the default
     * baseUrl of every request method, read at each call.
     */
    var BASE_URL: String = OLD_BASE_URL

    @Synchronized
    fun doPing() {
        if (hasPinged) {
            return
        }
        BASE_URL = Backup_URL
        hasPinged = true
    }


    private fun newDefaultRequestHeaderField(): HashMap<String, String> {
        // A fresh map is built for each request; the header is left out when the User-Agent string
        // is empty.
        return HashMap<String, String>().also {
            val userAgent = getUserAgent()
            if (!TextUtils.isEmpty(userAgent)) {
                it.put("User-Agent", userAgent)
            }
        }
    }

    /**
     * For maker "Foo Inc", model "X1" and release "13" this gives
     * "YANYAN/<versionName>/5.20/YAC_<channel> (Foo+Inc;X1;Android13)"; URLEncoder turns spaces
     * into '+' and ';' into %3B, so maker and model can't split the bracketed list.
     */
    private fun getUserAgent(): String {
        //User-Agent格式：YANYAN/版本号/5.20/YAC_渠道 (生产商;型号;Android系统版本)
        //生产商和型号经过URLEncoder编码。
        val v = AppUtils.getVersionName()
        val manufacturer = URLEncoder.encode(Build.MANUFACTURER, "utf-8")
        val model = URLEncoder.encode(Build.MODEL, "utf-8")
        val version = Build.VERSION.RELEASE
        return "YANYAN/" + v + "/" + "5.20" + "/" + "YAC_" + AppUtils.getAppChannel() + " ($manufacturer;$model;Android$version)"
    }

    /**
     * When e is null the server answered, so errormsg is used if present: {"errormsg":"bad"} gives
     * "bad", while {"errormsg":""}, a map without the key or a null map gives SERVER_ERR_STRING.
     * Any non-null e gives NETWORK_ERR_STRING, whatever the body holds.
     */
    internal fun getErrorString(e: Exception?, mapRspBody: HashMap<String, Any>?): String {
        var errStr: String =
                if (e == null) { //如果e==null，说明请求到达了服务器。
                    var serverErrString: String =
                            if (mapRspBody?.get("errormsg") != null)
                                mapRspBody.let {
                                    it["errormsg"].toString()
                                }
                            else ""

                    if (serverErrString.length == 0) serverErrString = SERVER_ERR_STRING
                    serverErrString
                } else {        //如果不是null，说明网络出错。
                    NETWORK_ERR_STRING
                }
        return errStr
    }

    /**
     * Delegates to OkHttpManager; BASE_URL and the search paging fields here keep their values.
     */
    fun clearSession() =
            OkHttpManager.clearSession()

    /**
     * Wraps getRequestForRspBody and turns a successful body into a HashMap with Gson; failures
     * pass through with the same IOException and message. The return value is always Unit, as
     * results arrive only through the callbacks.
     */
    fun getRequestForRspMap(url: String,
                            baseUrl: String? = BASE_URL,
                            params: HashMap<String, String>,
                            successCallback: (HashMap<String, Any?>?)
                            -> Unit,
                            failCallback: (IOException?, String)
                            -> Unit): Any {
        // doPing runs before the base URL is resolved below; getRequestForRspBody repeats both
        // steps, which changes nothing because doPing acts only once.
        doPing()
        return getRequestForRspBody(url,
                baseUrl.let {
                    // A caller whose baseUrl equals OLD_BASE_URL, including the default read
                    // before the first doPing switched BASE_URL, gets the current BASE_URL once
                    // that equals Backup_URL; any other base, or null, is kept.
                    if (baseUrl != null
                            && baseUrl == OLD_BASE_URL
                            && BASE_URL == Backup_URL)
                        BASE_URL else baseUrl
                },
                params,
                { responseBody: ResponseBody? ->
                    var mapResponseBody: HashMap<String, Any?>? = null
                    // A missing body, or one that isn't a JSON object, leaves the map null and
                    // successCallback is still called, so callers must check for null.
                    // responseBody.string() reads the body, which OkHttp allows only once.
                    try {
                        mapResponseBody =
                                GsonUtils.getGsonInstance().fromJson(responseBody?.string(), HashMap<String, Any?>().javaClass)
                    } catch (e: Exception) { //解析失败不用作处理，在success callback中判断是否为空就行了。
                    }
                    successCallback?.let { it(mapResponseBody) }
                }
        ) { e, errStr ->
            failCallback?.let { it(e, errStr) }
        }
    }

    fun getRequestForRspBody(url: String,
                             baseUrl: String? = BASE_URL,
                             params: HashMap<String, String>,
                             successCallback: (ResponseBody?)
                             -> Unit,
                             failCallback: (IOException?, String)
                             -> Unit
    ): Any {
        doPing()
        val realBaseUrl = baseUrl.let {
            if (baseUrl != null
                    && baseUrl == OLD_BASE_URL
                    && BASE_URL == Backup_URL)
                BASE_URL else baseUrl
        }
        // With a null base the url must already be complete, as with url_checkInviteCode.
        val fullUrl = if (realBaseUrl != null) realBaseUrl + url else url
        // Both keys are written into the caller's params map, so it still holds them after the
        // call, and any caller value for either key is overwritten.
        params["v"] = "5.20"
        params["YanYan"] = "1"
        // Callback order here is (exception, body, success flag, status code).
        OkHttpManager.getRequestForRspBody(fullUrl, params, newDefaultRequestHeaderField()) { e, responseBody, isSuccess, code ->
            if (isSuccess) {
                successCallback?.let { it(responseBody) }
            } else {
                // The body is parsed only to find errormsg for getErrorString; if it is missing or
                // not JSON, the map stays null and the generic server message is used.
                var mapRspBody: HashMap<String, Any>? = null
                try {
                    mapRspBody = GsonUtils.getGsonInstance().fromJson(responseBody?.string(), HashMap<String, Any>().javaClass)
                } catch (ex: Exception) { //解析失败时按空处理
                }
                //根据错误信息生成errStr
                val errStr: String = getErrorString(e, mapRspBody)
                // failCallback gets a new IOException whose message is the status code, not e; e
                // only decides between the network and server messages.
                val throwable = IOException(code.toString())
                failCallback?.let { it(throwable, errStr) }
            }
        }
        // Results arrive only through the callbacks; the Unit return carries nothing.
        return Unit
    }

    /**
     * Same wrapping as getRequestForRspMap but sent as POST; params may hold values of any type,
     * including null.
     */
    fun postRequestForRspMap(url: String,//服务地址
                             baseUrl: String? = BASE_URL,//要请求地址的全路径前缀，不传时默认为BASE_URL
                             params: HashMap<String, out Any?>,//参数
                             successCallback: (HashMap<String, Any?>?)
                             -> Unit,
                             failCallback: (IOException?, String)//e，errStr , 错误信息
                             -> Unit): Any {
        doPing()
        return postRequestForRspBody(url,
                baseUrl.let {
                    if (baseUrl != null
                            && baseUrl == OLD_BASE_URL
                            && BASE_URL == Backup_URL)
                        BASE_URL else baseUrl
                },
                params,
                { responseBody: ResponseBody? ->
                    var mapResponseBody: HashMap<String, Any?>? = null
                    try {
                        mapResponseBody =
                                GsonUtils.getGsonInstance().fromJson(responseBody?.string(), HashMap<String, Any?>().javaClass)
                    } catch (e: Exception) { //解析失败不用作处理，在success callback中判断是否为空就行了。
                    }

                    successCallback?.let { it(mapResponseBody) }
                }
        ) { e, errStr ->
            failCallback?.let { it(e, errStr) }
        }
    }

    fun postRequestForRspBody(url: String,
                              baseUrl: String? = BASE_URL,
                              params: HashMap<String, out Any?>,
                              successCallback: (ResponseBody?)
                              -> Unit,
                              failCallback: (IOException?, String)
                              -> Unit,
    ): Any {
        doPing()
        val realBaseUrl = baseUrl.let {
            if (baseUrl != null
                    && baseUrl == OLD_BASE_URL
                    && BASE_URL == Backup_URL)
                BASE_URL else baseUrl
        }
        val fullUrl = if (realBaseUrl != null) realBaseUrl + url else url
        // Null values are dropped when the body is built.
        @Suppress("UNCHECKED_CAST")
        val bodyParams = params as HashMap<String, Any?>
        // The cast of the out-projected map lets v be written, into the caller's own map. Only v
        // is added for POST, not YanYan.
        bodyParams["v"] = "5.20"
        // Callback order here is (exception, body, unused, success flag), unlike the GET call, and
        // the status code is not used.
        OkHttpManager.postRequestForRspBody(fullUrl, bodyParams, newDefaultRequestHeaderField()) { e, responseBody, _, isSuccess ->
            if (isSuccess) {
                successCallback?.let { it(responseBody) }
            } else {
                var mapRspBody: HashMap<String, Any>? = null
                try {
                    mapRspBody = GsonUtils.getGsonInstance().fromJson(responseBody?.string(), HashMap<String, Any>().javaClass)
                } catch (ex: Exception) { //解析失败时按空处理
                }
                //根据错误信息生成errStr
                var errStr: String = getErrorString(e, mapRspBody)
                // Unlike the GET path, the original e is passed through; it is null when the
                // server answered with an error.
                failCallback(e, errStr)
            }
        }
        return Unit
    }

    /**
     * Passes no headers, so no User-Agent is sent; a null exception from OkHttpManager becomes
     * IOException("download failed"), so failCallback always gets a value.
     */
    fun downloadFile(url: String, saveDir: String, saveName: String, successCallback: () -> Unit, failCallback: (IOException) -> Unit) =
            OkHttpManager.downloadFile(url, saveDir, saveName,
                    null, successCallback) { failCallback(it ?: IOException("download failed")) }

    /**
     * The caller's headers are passed as given and are not merged with the default User-Agent
     * header.
     */
    fun downloadFile(url: String, saveDir: String, saveName: String, httpHeaderField: HashMap<String, String>?, successCallback: () -> Unit, failCallback: (IOException) -> Unit) =
            OkHttpManager.downloadFile(url, saveDir, saveName,
                    httpHeaderField, successCallback) { failCallback(it ?: IOException("download failed")) }

    // 搜索：上一次搜索的条件与 moreextra。同一条件且列表非空时再调用，即取下一页。
    private var lastSearchCardKey: String? = null
    /**
     * Null or empty means the next page request sends no moreextra; every parsed response
     * overwrites it, even with null.
     */
    private var searchCardMoreextra: String? = null
    /**
     * Holds the raw word, with no mode prefix, so only the word decides whether a user search
     * continues.
     */
    private var lastSearchUserWord: String? = null
    private var searchUserMoreextra: String? = null

    /**
     * Searches cards for searchWord (only my cards when isVipCardSearch). A new search fills
     * cardList with the first page; the same search again appends the next page, counted from
     * cardList's size. An empty next page is DATA_EMPTY.
     */
    fun searchCard(searchWord: String?, isVipCardSearch: Boolean, cardList: ArrayList<BaseTextCard>): YYDataTask<BaseTextCard> {
        val word = searchWord ?: ""
        // The prefix keeps a word searched in my cards apart from the same word searched in all
        // cards, e.g. "1_tea" vs "0_tea", so switching mode starts a new search.
        val key = (if (isVipCardSearch) "1_" else "0_") + word
        // Decided when searchCard is called, not when the request returns. The key is stored at
        // once, even if the request later fails, so repeating the same word with a non-empty list
        // asks for the next page.
        val isLoadMore = cardList.isNotEmpty() && key == lastSearchCardKey
        lastSearchCardKey = key
        return YYDataTask { done ->
            val params = HashMap<String, String>()
            params["c"] = word
            if (isLoadMore) {
                // After a first page of 20 cards, i is "20", the offset where the next page
                // starts.
                params["i"] = cardList.size.toString()
                searchCardMoreextra?.let { if (it.isNotEmpty()) params["moreextra"] = it }
            }
            val url = if (isVipCardSearch) url_SearchMyCard else url_Search
            getRequestForRspBody(url, BASE_URL, params, { body ->
                val result: TextCardList? = try {
                    GsonUtils.getGsonInstance().fromJson(body?.string(), TextCardList::class.java)
                } catch (e: Exception) {
                    null
                }
                asyncUI {
                    if (result == null) {
                        done(SEARCH_FAILED, SERVER_ERR_STRING, null)
                        return@asyncUI
                    }
                    // A null textcardlist counts as an empty page.
                    val page: ArrayList<BaseTextCard> = result.textcardlist ?: ArrayList()
                    // The list is cleared only once a new first page arrives, so the old results
                    // remain while the request runs and after it fails.
                    if (!isLoadMore) {
                        cardList.clear()
                    }
                    cardList.addAll(page)
                    searchCardMoreextra = result.moreextra
                    // An empty first page is still SUCCESS; DATA_EMPTY marks only an empty next
                    // page, the end of paging.
                    done(if (isLoadMore && page.isEmpty()) SEARCH_DATA_EMPTY else SEARCH_SUCCESS, "", page)
                }
            }, { _, errStr ->
                asyncUI {
                    // On a network or server error the list and moreextra are left unchanged and
                    // the error text from getErrorString is passed on.
                    done(SEARCH_FAILED, errStr, null)
                }
            })
        }
    }

    /**
     * Searches users by name; paging as in searchCard, with datetime of the last user as well.
     */
    fun searchUser(searchWord: String?, userList: ArrayList<User>): YYDataTask<User> {
        val word = searchWord ?: ""
        // A new word or an empty list starts a fresh search; the word is stored at once, as in
        // searchCard.
        val isLoadMore = userList.isNotEmpty() && word == lastSearchUserWord
        lastSearchUserWord = word
        return YYDataTask { done ->
            val params = HashMap<String, String>()
            params["u"] = word
            if (isLoadMore) {
                params["i"] = userList.size.toString()
                // datetime is sent only when the last loaded user has a followdatetime, so the
                // server can continue after that user.
                userList.last().followdatetime?.let { params["datetime"] = DateTimeUtils.stringFromDate(it) }
                searchUserMoreextra?.let { if (it.isNotEmpty()) params["moreextra"] = it }
            }
            // Uses the same path as the general card search, but with u instead of c, and parses
            // the response as UserList.
            getRequestForRspBody(url_Search, BASE_URL, params, { body ->
                val result: UserList? = try {
                    GsonUtils.getGsonInstance().fromJson(body?.string(), UserList::class.java)
                } catch (e: Exception) {
                    null
                }
                asyncUI {
                    if (result == null) {
                        done(SEARCH_FAILED, SERVER_ERR_STRING, null)
                        return@asyncUI
                    }
                    // A null userlist counts as an empty page, so a second call that gets nothing
                    // back returns DATA_EMPTY.
                    val page: ArrayList<User> = result.userlist ?: ArrayList()
                    if (!isLoadMore) {
                        userList.clear()
                    }
                    userList.addAll(page)
                    searchUserMoreextra = result.moreextra
                    done(if (isLoadMore && page.isEmpty()) SEARCH_DATA_EMPTY else SEARCH_SUCCESS, "", page)
                }
            }, { _, errStr ->
                asyncUI {
                    done(SEARCH_FAILED, errStr, null)
                }
            })
        }
    }

    /**
     * The body is empty; calling it only causes this object to be initialized, which runs the init
     * block, if that has not happened yet.
     */
    fun doSomeInit() {}

    /**
     * Property initializers and this block run in declaration order, so Backup_URL is set before
     * doPing reads it. Without agreed privacy no switch happens here, and the first request's
     * doPing performs it instead.
     */
    init {
        if (AppInitManager.hasAgreedPrivacy()) {
            doPing()
        }
    }
}

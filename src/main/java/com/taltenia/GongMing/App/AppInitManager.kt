/*
 * Sets up third-party SDKs once at startup: analytics, push, SMS, one-tap verify, WeChat and
 * Weibo. It also records whether this launch is a new install or an upgrade, using values kept
 * through SPUtils. doThirdPartInit calls checkLaunchType first, so LaunchType and
 * OldInstallVersion are set before the SDK setup runs in a fixed order. preInitThirdPart only
 * pre-initialises UMConfigure and is separate from the full init. The privacy-consent flag is read
 * and written through hasAgreedPrivacy and setAgreePrivacy.
 */
package com.taltenia.GongMing.App

import android.os.Build
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.SquareTagDataManager
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.YanRomUtils
import com.taltenia.GongMing.push.YYPushHandler
import com.taltenia.GongMing.share.YYWechatUtils
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.SdkListener
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.sms.UMSMS
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMTokenResultListener
import org.android.agoo.honor.HonorRegister
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.utils.AppUtils

/**
 * Preference key for privacy consent. If this string changes, consent stored under the old key is
 * no longer found and hasAgreedPrivacy returns false.
 */
val SPKey_AgreePrivacy = "SPKey_AgreePrivacy5"

object AppInitManager {
    //来源于更新，还是首次安装
    val SPKey_LastInstallVersion = "SPKey_LastInstallVersion3"
    /**
     * LaunchType holds one of these two values. It stays 0 when checkLaunchType matches neither
     * case, for example when the stored version equals the current one.
     */
    val LaunchType_NewInstall = 1
    val LaunchType_Upgrade = 2
    var OldInstallVersion = ""
    var LaunchType = 0

    /**
     * Set only after every step in doThirdPartInit finishes. If an exception is thrown midway, the
     * flag stays false and a later call runs all the steps again.
     */
    private var hasInitThirdPart = false

    fun doThirdPartInit() {
        if (hasInitThirdPart) return

        // Runs first so LaunchType and OldInstallVersion are already set when the SDK setup below
        // starts.
        checkLaunchType()
        CMDManager.getSharedInstance()
        FileUtils.transExternalStorage()
        // 微信SDK初始化
        YYWechatUtils.getInstance().registerApp(ContextUtils.appContext)
        //tab数据下载
        SquareTagDataManager.startRequestTabsDataWithCompletion(null)
        //友盟初始化
        initUmengAndUMPush()

        //UMSMS初始化
        UMSMS.setSMSSDKInfo(ContextUtils.appContext, "tkHshC6G+aJu95oGt3selhaMhwkxXC/DAFGhQNnmp+k=")
        // Token results are ignored here. The helper is only configured with logging turned off
        // and the SDK auth info.
        val verifyHelper = UMVerifyHelper.getInstance(ContextUtils.appContext, object : UMTokenResultListener {
            override fun onTokenFailed(ret: String) {
            }
            override fun onTokenSuccess(ret: String) {
            }
        })
        verifyHelper.setLoggerEnable(false)
        verifyHelper.setAuthSDKInfo("XyMQa19F2Yb98myt6imySOm0gcylbRNGaq/dEq9GQB/jRLVTqpq8SXWkSyu3cS6nksnz0hLLjm51DN4X8n15bpyQHSzZDj7P+6Do9giFmnma1WowTBaFA3idIyyUDHl0+pcLinRXpLU34s6jivHUKJW7qnDEpITkegqykjXKnt8F4AtDj6SCBhaQ+xgRudc0hqKv2Acm+5Wc1JqH0xW2+XV9eEVOfslvLnyFQ0WT8pdGmb4x82veCLd0bu5i0UqSZbuF/fwT3oHSKKDtriy+rfK4ziAT5Z1bnTSw0zXPMGGLFn8eaFqhAj==")

        // 微博初始化
        initWBSDK()
        hasInitThirdPart = true
    }

    /**
     * Compares the current version with the one stored at the last run. Example: stored "5.0" and
     * current "5.1" give OldInstallVersion "5.0", LaunchType 2, and "5.1" is stored. If stored
     * equals current, nothing changes and LaunchType stays 0.
     */
    fun checkLaunchType() {
        //读取上次安装版本
        val curInstallVersion: String = AppUtils.getVersionName()
        val preInstallVersion = SPUtils.getInstance(ContextUtils.appContext).getString(SPKey_LastInstallVersion, "")
        if (preInstallVersion.length>0) {
            if (curInstallVersion != preInstallVersion) {
                OldInstallVersion = preInstallVersion
                SPUtils.getInstance(ContextUtils.appContext).putString(SPKey_LastInstallVersion, curInstallVersion)
                LaunchType = LaunchType_Upgrade
            }
        } else {
            val lastUpdateTime = AppUtils.getLastUpdateTime()
            val firstInstallTime = AppUtils.getFirstInstallTime()
            // With no stored version, a non-zero refresh count counts as an upgrade with
            // OldInstallVersion fixed at "4.8". Equal install and update times with no refresh
            // count as a new install. Otherwise LaunchType stays 0.
            val lastRefreshTime = SPUtils.getInstance(ContextUtils.appContext).getInt("SPKey_LastFeedRefresh", 0)
            //无版本记录时，根据安装时间和信息流刷新记录判断
            if (lastUpdateTime != null && lastUpdateTime == firstInstallTime && lastRefreshTime == 0) {
                LaunchType = LaunchType_NewInstall
            }else if(lastRefreshTime!=0) {
                LaunchType = LaunchType_Upgrade
                OldInstallVersion = "4.8"
            }
            // Stored in every case of this branch, so the next launch takes the version comparison
            // path.
            SPUtils.getInstance(ContextUtils.appContext).putString(SPKey_LastInstallVersion, curInstallVersion)
        }
    }

    fun hasAgreedPrivacy(): Boolean {
        return SPUtils.getInstance(ContextUtils.appContext).getBoolean(SPKey_AgreePrivacy, false)
    }

    fun setAgreePrivacy(agree:Boolean) {
        SPUtils.getInstance(ContextUtils.appContext).putBoolean(SPKey_AgreePrivacy, agree)
    }

    fun preInitThirdPart() {
        // Pre-initialises only; the full start is UMConfigure.init in initUmengAndUMPush, with the
        // same key and channel.
        UMConfigure.preInit(ContextUtils.appContext, "YOUR_UMENG_APPKEY", AppUtils.getAppChannel())
    }

    // 友盟初始化
    fun initUmengAndUMPush() {
        UMConfigure.init(ContextUtils.appContext, "YOUR_UMENG_APPKEY", AppUtils.getAppChannel(), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET")
        // 选用AUTO页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        // Umeng push is registered on every device before any vendor channel.
        YYPushHandler.registerUMPush()

        //华为，小米等推送
        val manufacturer = Build.MANUFACTURER
        // Honor is checked by manufacturer name first and registers only with HonorRegister. Other
        // devices take the first matching ROM check, and devices that match none get no vendor
        // channel.
        val lowMF = manufacturer.toLowerCase()
        if (lowMF.contains("honor")){
            HonorRegister.register(ContextUtils.appContext)
        }else {
            if (YanRomUtils.isMiui()) {
                MiPushRegistar.register(ContextUtils.appContext, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
            } else if (YanRomUtils.isEmui()) {
                // Throws ClassCastException if appContext is not a BaseApplication.
                HuaWeiRegister.register(ContextUtils.appContext as BaseApplication)
            } else if (YanRomUtils.isOppo()) {
                OppoRegister.register(ContextUtils.appContext, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
            } else if (YanRomUtils.isVivo()) {
                VivoRegister.register(ContextUtils.appContext)
            } else if (YanRomUtils.isFlyme()) {
                MeizuRegister.register(ContextUtils.appContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
            }
        }
    }
    private fun initWBSDK() {
        // The outcome of Weibo registration is only logged, and a failure does not affect the rest
        // of doThirdPartInit.
        val authInfo = AuthInfo(ContextUtils.appContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all")
        val wbAPI = WBAPIFactory.createWBAPI(ContextUtils.appContext)
        wbAPI.registerApp(ContextUtils.appContext, authInfo, object : SdkListener {
            override fun onInitSuccess() {
                LogUtils.i("微博SDK初始化成功")
            }
            override fun  onInitFailure(e: Exception?) {
                LogUtils.i("微博SDK初始化失败 ${e?.localizedMessage}")
            }
        })
    }
}

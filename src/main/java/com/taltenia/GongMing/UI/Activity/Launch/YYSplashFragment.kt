/*
 * Shows a splash once, the first time the fragment starts. It shows either the app's own splash
 * item or a third-party splash ad from one of two SDKs, chosen by the CMD_AdFactory value;
 * otherwise it ends at once. onStart picks the path. The own splash closes itself after its
 * default show time, while the ad paths close through SDK callbacks. Each path ends in finish(),
 * which closes a hosting YYSplashActivity or else calls onFinishSplash. Ad screens share one view
 * and one VIP jump button, whose clicks are counted in SPUtils.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.beizi.fusion.AdListener
import com.beizi.fusion.BeiZis
import com.beizi.fusion.SplashAd
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageDataSource
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.push.YYPushHandler
import com.taltenia.GongMing.push.YYPushMessage
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.ads.splash.SplashADZoomOutListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.context.ContextUtils

/**
 * Implements the GDT listener interfaces so the fragment itself receives SplashAD callbacks; the
 * Beizi path uses an anonymous AdListener that forwards to onADPresent and finish.
 */
class YYSplashFragment : YYTitleFragment(),SplashADListener,SplashADZoomOutListener
{

    private var rootView: ViewGroup? = null
    // Shows the app's own SplashItem.
    var yySplashView: SplashScreenView? = null
    // Holds the ad for both SDK paths, not only GDT.
    var gdtSplashView: SplashScreenView? = null

    private var gdtSplashAD: SplashAD? = null
    private var beiziSplashAd : SplashAd? = null

    // onStart runs again whenever the fragment returns to the foreground; this flag keeps the
    // splash choice, and any ad load, to the first call.
    private var hasStart = false
    // Called by finish() when the host is not a YYSplashActivity.
    var onFinishSplash:(()->Unit)? = null
    // SPUtils key counting VIP jump button clicks; onADPresent shows that button only while the
    // count is below 3.
    val JumpButtonClickTime = "JumpButtonClickTime"

    // Compared with CMD_AdFactory; onStart checks only for GDT, so any other value takes the Beizi
    // path.
    val AdFactory_GDT = 0
    val AdFactory_BeiZi = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_splash,container,false) as ViewGroup
        yySplashView = rootView?.findViewById(R.id.yy_splash_screen_view)
        gdtSplashView = rootView?.findViewById(R.id.yy_splash_gdt_screen_view)
        // Opens a non-empty jumpurl at once when hosted by YYSplashActivity, otherwise stores it
        // in SplashManager.tmpDelayLoadUrl; either way the splash then ends and the click event is
        // logged, even with no URL.
        yySplashView?.imageView?.onClick {
            var url = yySplashView?.splashItem?.jumpurl
            url?.apply()
            {
                if (!isEmpty())
                {
                    if (activity != null && activity is YYSplashActivity)
                    {
                        var dataSource = YYWebPageDataSource()
                        dataSource.url = this
                        // The page data travels through IntentExtraManager, keyed by the
                        // activity's simple class name, not through Intent extras.
                        IntentExtraManager.addExtra(YYWebPageActivity::class.java.simpleName,dataSource)
                        var i = Intent(activity,YYWebPageActivity::class.java)
                        startActivity(i)
                    }
                    else
                    {
                        SplashManager.tmpDelayLoadUrl = this
                    }
                }
            }
            finish()
            MobclickAgent.onEvent(ContextUtils.getAppContext(),"SplashJump")
        }
        yySplashView?.jumpButton?.onClick {
            finish()
        }
        return rootView
    }

    fun adFactory(): Int
    {
        // Falls back to Beizi when the command has no value.
        var factory = CMDManager.getSharedInstance().integerValueForCMD("CMD_AdFactory", AdFactory_BeiZi)
        return factory
    }

    override fun onStart()
    {
        super.onStart()
        if (hasStart)
            return
        // Users who are not logged in get no splash.
        if (AccountManager.getSharedInstance().hasLogined())
        {
            var appid = CMDManager.getSharedInstance().stringValueForCMD("CMD_GDTAPPID","1110217760")
            // The GDT SDK is initialised only when it is the chosen factory, while the Beizi SDK
            // is always initialised.
            if (adFactory() == AdFactory_GDT)
            {
                GDTAdSdk.init(context,appid)
            }
            var beizi_appid = CMDManager.getSharedInstance().stringValueForCMD("CMD_BeiZiAppId","22752")
            BeiZis.init(context,beizi_appid)
            // A current own splash item takes priority over any ad.
            var spitem = SplashManager.getCurSplashItem()
            if (spitem == null)
            {
                if (shouldCheckGDTAD())
                {
                    try {
                        if (adFactory() == AdFactory_GDT)
                            fetchGDTSplashAD()
                        else
                            fetchBeiziAd()
                    }
                    catch (e: Exception) {
                    }
                }
                else
                {
                    finish()
                }
            }
            else
            {
                showYYSplashScreen(spitem)
            }
        }
        else
        {
            finish()
        }
        // Set on every path, including the ones that already called finish().
        hasStart = true
    }

    // Returns false for VIP users, and false when the splash text command differs from its
    // default. Otherwise it returns whether the shown-ad count is below CMD_GDTSPLCNT (default 3):
    // a count of 2 allows an ad, and a count of 3 does not. onADPresent raises that count.
    fun shouldCheckGDTAD(): Boolean {
        val accountManager = AccountManager.getSharedInstance()
        if (accountManager.isVip()) {
            return false
        }
        var str = CMDManager.getSharedInstance().stringValueForCMD("CMD_SplashText_YanYan","「记录字句，发现共鸣」")
        if (str != "「记录字句，发现共鸣」")
        {
            return false
        }
        return SplashManager.gdtShowTime < CMDManager.getSharedInstance().integerValueForCMD("CMD_GDTSPLCNT",3)
    }

    fun showYYSplashScreen(splashItem: SplashItem) {
        yySplashView?.visibility = View.VISIBLE
        yySplashView?.showAdItem(splashItem)
        var defDelay = yySplashView?.defaultShowTime
        // Captured so the delayed block hides the same view it was given.
        var splashScreen = yySplashView
        asyncUIDelay({
            splashScreen?.visibility = View.GONE
            finish()
        },defDelay?.toLong())
    }

    fun fetchGDTSplashAD() {
        // The ad view hides the normal jump button and bottom bar and becomes transparent before
        // the ad arrives; onADPresent brings the bottom bar back.
        var splashScreen = gdtSplashView
        splashScreen?.hideJumpButton()
        splashScreen?.showBottomBar(false)
        splashScreen?.setContentAreaTransparent()
        splashScreen?.visibility = View.VISIBLE
        // The VIP jump button leaves an "open VIP" message and counts its clicks
        splashScreen?.vipJumpButton?.onClick {
            YYPushHandler.message = YYPushMessage()
            YYPushHandler.message?.action = YYPushMessage.action_OpenVip
            splashScreen?.visibility = View.GONE
            // Read-then-write increment of the stored click count.
            var nCount = SPUtils.getInstance(ContextUtils.getAppContext()).getInt(JumpButtonClickTime, 0)
            SPUtils.getInstance(ContextUtils.getAppContext()).putInt(JumpButtonClickTime, nCount + 1)
            finish()
        }
        var appId = CMDManager.getSharedInstance().stringValueForCMD("CMD_GDTSplashId","4070696788682404")
        // Passes this fragment as the SplashADListener, so the callbacks below drive the rest of
        // this path.
        gdtSplashAD = SplashAD(activity, appId, this)
        gdtSplashAD?.fetchAndShowIn(splashScreen!!.adContainerView())
        // preLoad runs once per process, tracked through AppConst.hasPreloadAD.
        if (false == AppConst.hasPreloadAD) {
            gdtSplashAD?.preLoad()
            AppConst.hasPreloadAD = true
        }
    }

    fun fetchBeiziAd()
    {
        // Same view setup and VIP button handling as the GDT path.
        val splashScreen = gdtSplashView
        splashScreen?.hideJumpButton()
        splashScreen?.showBottomBar(false)
        splashScreen?.setContentAreaTransparent()
        splashScreen?.visibility = View.VISIBLE
        // The VIP jump button leaves an "open VIP" message and counts its clicks
        splashScreen?.vipJumpButton?.onClick {
            YYPushHandler.message = YYPushMessage()
            YYPushHandler.message?.action = YYPushMessage.action_OpenVip
            splashScreen?.visibility = View.GONE
            var nCount = SPUtils.getInstance(ContextUtils.getAppContext()).getInt(JumpButtonClickTime, 0)
            SPUtils.getInstance(ContextUtils.getAppContext()).putInt(JumpButtonClickTime, nCount + 1)
            finish()
        }
        val appId = CMDManager.getSharedInstance().stringValueForCMD("CMD_BeiziSplashId","108433")
        // The ad is shown in the container only once onAdLoaded fires. onAdShown reuses
        // onADPresent, so the bottom bar, VIP button and shown-ad count behave as on the GDT path;
        // a failed load or a close ends the splash.
        beiziSplashAd = SplashAd(activity,null,appId,object : AdListener {
            override fun onAdClicked() {

            }

            override fun onAdLoaded() {
                beiziSplashAd?.show(splashScreen!!.adContainerView())

            }

            override fun onAdShown() {
                this@YYSplashFragment.onADPresent()
            }

            override fun onAdTick(millis: Long) {

            }

            override fun onAdFailedToLoad(errorCode: Int) {
                this@YYSplashFragment.finish()
            }

            override fun onAdClosed() {
                this@YYSplashFragment.finish()
            }
        },5000L)
        val wi = UIUtils.screenWidth
        // The requested height is the screen height minus UIUtils.dip2Px(120).
        val hi = UIUtils.screenHeight - UIUtils.dip2Px(120)
        beiziSplashAd?.loadAd(wi, hi)
    }

    /********************************************广点通************************************************/

    //广点通广告代理方法
    override fun onADPresent() {
        // Restores the bottom bar and offers the VIP jump button until it has been clicked three
        // times. After two clicks it still appears; after three it stays hidden. Each presented ad
        // then raises SplashManager's shown-ad count.
        var splashScreen = gdtSplashView
        splashScreen?.showBottomBar(true)
        if (SPUtils.getInstance(ContextUtils.getAppContext()).getInt(JumpButtonClickTime, 0) < 3
            && splashScreen != null)
        {
            splashScreen.showVipJumpButton()
        }
        SplashManager.increaseGDTTime()
    }

    override fun onADClicked() {
        LogUtils.i("AD_DEMO", "SplashADClicked")
    }

    override fun onADTick(millisUntilFinished: Long) {

    }

    // A dismissed GDT ad ends the splash.
    override fun onADDismissed() {
        LogUtils.i("AD_DEMO", "SplashADDismissed")

        finish()
    }

    // A failed GDT load ends the splash straight away.
    override fun onNoAD(adError: AdError?) {
        finish()
    }

    // Zoom-out is declared supported, but the zoom-out callbacks below do nothing.
    override fun isSupportZoomOut(): Boolean {
        return true
    }

    override fun onZoomOut() {

    }

    override fun onADExposure() {

    }

    override fun onADLoaded(millisUntilExpired: Long) {

    }

    override fun onZoomOutPlayFinish() {

    }

    // Ends the splash in the way the host expects: a YYSplashActivity host is closed, while any
    // other host is told through onFinishSplash. When that callback is null, nothing happens.
    private fun finish() {
        if  (activity != null && activity is YYSplashActivity) {
            activity?.finish()
        }
        else {
            onFinishSplash?.invoke()
        }
    }

    override fun onDestroy()
    {
        // Cancels a pending Beizi ad; on the GDT path beiziSplashAd is null and the call is
        // skipped.
        beiziSplashAd?.cancel(activity)
        super.onDestroy()
    }
}

/*
 * Main screen activity that hosts the homepage fragment and starts most background refreshes.
 * onCreate sets window options before calling super, attaches the fragment, and schedules delayed
 * push binding and account and update checks. onResume measures the time since the previous resume
 * and passes it to several manager refreshes. It also opens any URL left pending by the splash
 * manager, and on the first resume only it requests VIP, gift and alert data. Back presses go to
 * the top fragment first, then send the task to the background, and a FinishMainActivity event
 * closes the activity.
 */
package com.taltenia.GongMing.UI.Activity

import android.content.Intent
import android.os.Bundle
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatchDelay
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.CodeManager
import com.taltenia.GongMing.Beans.FeedManager
import com.taltenia.GongMing.Beans.FinishMainActivity
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.MyTextCardManager
import com.taltenia.GongMing.Beans.NoticeManager
import com.taltenia.GongMing.Beans.YYCardHtmlManager
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YanFontManager
import com.taltenia.GongMing.Beans.BrameNixUpdateManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Launch.SplashManager
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageDataSource
import com.taltenia.GongMing.UI.Component.TextCardView
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.base.YYFragment
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.common.YYActivityTaskManager
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.taltenia.GongMing.push.YYPushHandler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class YYMainActivity : YYFragmentActivity() {
    private var mHomepageFragment : YYHomepageFragment? = null
    var isFirstTimeResume = true
    private val SPKey_NextRequestPermission = "SPKey_NextRequestPermission"
    protected override fun onCreate(savedInstanceState: Bundle?)
    {
        // The command value defaults to 1, so the text card view is built unless the command is
        // set to zero or below.
        if (CMDManager.getSharedInstance().integerValueForCMD("CMD_InitWebview", 1) > 0) {
            TextCardView(UIUtils.getContext()) //force register webkit
        }
        // Swipe-back, slide animation and transparent status bar are all switched off here, before
        // super.onCreate runs.
        setSwipeBackEnable(false)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yy_activity_main)

        val bus = EventBus.getDefault()
        // This runs only when the activity is being recreated from saved state, not on a fresh
        // launch.
        if (savedInstanceState != null) {
            bus.removeAllStickyEvents()
            YYActivityTaskManager.reverseActivitys()
        }

        mHomepageFragment = YYHomepageFragment()

        this.addFragmentToView(R.id.yy_main_rootview, mHomepageFragment!!)

        // Both blocks run on the UI thread: push binding after 1000 ms, then the blacklist and
        // update checks after 2000 ms.
        asyncUIDelay({
            YYPushHandler.bindUMPushAccount()
        }, 1000)

        asyncUIDelay({
            val curUser = AccountManager.getSharedInstance().user
            // When no user is logged in the check is skipped, but the update check still runs.
            curUser?.checkBlack()

            BrameNixUpdateManager.checkUpdate()
        }, 2000)
    }

    override fun onNightModeChanged() {
        mHomepageFragment?.refreshSkin()
    }

    /**
     * Starts at 0, so on the first resume the duration equals the current epoch time, far larger
     * than any real gap between resumes.
     */
    private var lastResumeTime : Long = 0
    protected override fun onResume()
    {
        super.onResume()
        val curTimeStamp = System.currentTimeMillis()
        val duration = curTimeStamp - lastResumeTime
        lastResumeTime = curTimeStamp

        CodeManager.isInvited
        // Each of these calls receives the milliseconds elapsed since the previous resume.
        CMDManager.getSharedInstance().tryRefreshFromServer(duration)
        FeedManager.tryGetNewFeedsCount(duration)
        NoticeManager.doRequestNewNotiCountWithCompletion { }
        SplashManager.tryPullSplashItems()
        // After 1200 ms on the UI thread, a pending splash URL is opened once and then cleared, so
        // later resumes do not reopen it.
        asyncUIDelay({
            val tmpDelayLoadUrl = SplashManager.tmpDelayLoadUrl
            if (tmpDelayLoadUrl != null && tmpDelayLoadUrl.isNotEmpty())
            {
                val webDataSource = YYWebPageDataSource()
                webDataSource.url = SplashManager.tmpDelayLoadUrl!!
                // The data source is stored under the key "YYWebPageActivity" before the activity
                // starts, so the page can pick it up when it launches.
                IntentExtraManager.addExtra(
                    "YYWebPageActivity",
                    webDataSource
                )
                val intent = Intent(this, YYWebPageActivity::class.java)
                startActivity(intent)
                SplashManager.tmpDelayLoadUrl = null
            }
        }, 1200)
        YYPushHandler.processCurMessage(this)
        YYPushHandler.setBadge(0)//清除角标信息

        //更新文字卡片HTML文件
        YYCardHtmlManager.tryDownloadHtmlFile()
        //更新网络字体
        YanFontManager.refreshFromServer()


        // The flag is cleared right after this block, so this block runs once per activity
        // instance.
        if (isFirstTimeResume) {
            val account = AccountManager.getSharedInstance()
            account.requestVipInfo()
            YYPushHandler.clearRedDot()
            YYOpenApi.requestOV()
            tryGetVipGift()
            tryGetAlertWindow()
            // Card sync runs off the UI thread, 1500 ms after the first resume.
            asyncDispatchDelay({
                MyTextCardManager.startSyncCard()
            },1500)
        }
        isFirstTimeResume = false
    }

    /**
     * The permission request is queued 100 ms after every start, not only the first one.
     */
    override fun onStart() {
        super.onStart()
        asyncUIDelay({
            requestPermission()
        },100)
    }

    private fun requestPermission()
    {
    }

    /**
     * The request runs off the main thread. A null response or one without "alert" ends it
     * silently, and failures are ignored. Otherwise VIP info is refreshed and a single-button
     * alert is shown on the UI thread.
     */
    private fun tryGetVipGift() {
        asyncDispatch({
            YYHttpRequestUtils.postRequestForRspMap(
                YYHttpRequestUtils.url_GetVipGift,
                YYHttpRequestUtils.BASE_URL,
                HashMap(),
                { rspDic , ->
                    rspDic?:return@postRequestForRspMap
                    rspDic["alert"]?:return@postRequestForRspMap
                    AccountManager.getSharedInstance().requestVipInfo()
                    asyncUI {
                        val alertContent = rspDic["alert"].toString()
                        val curWindow = UIUtils.getGlobalWindow()
                        val alertView = YYAlertView(UIUtils.getContext())
                        alertView.showInView(curWindow, null, alertContent, "知道了", null)
                    }
                },
                { code, failMsg->
                }
            )
        })
    }
    private fun tryGetAlertWindow() {
        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspMap(
                YYHttpRequestUtils.url_GetAlertWindow,
                YYHttpRequestUtils.BASE_URL,
                HashMap(),
                { rspDic, ->
                    rspDic?:return@postRequestForRspMap
                    rspDic["alert"]?:return@postRequestForRspMap
                    asyncUI {
                        val alertContent = rspDic["alert"].toString()
                        val leftString = rspDic["leftstr"]?.toString()
                        val rightString = rspDic["rightstr"]?.toString()
                        val rightUrl = rspDic["righturl"]?.toString()

                        //左右弹窗处理：两个按钮时右侧按钮跳转，单个按钮时该按钮跳转
                        var actionIndex = 0
                        if (!leftString.isNullOrBlank() && !rightString.isNullOrBlank()) {
                            actionIndex = 1
                        }
                        val curWindow = UIUtils.getGlobalWindow()
                        val alertView = YYAlertView(UIUtils.getContext())
                        alertView.showInView(curWindow, null, alertContent, leftString, rightString)
                        alertView.setOnClickAlertButtonAtIndex { view, index ->
                            if (index == actionIndex) {
                                // If the URL is null or blank, no page is opened.
                                if (rightUrl != null && rightUrl.isNotBlank()) {
                                    YYOpenApi.openWebPage(rightUrl)
                                }
                            }
                        }
                    }
                },
                { code, failMsg->
                }
            )
        }
    }


    protected override fun onPause()
    {
        super.onPause()

        // Saving happens on every pause, so the feed position is kept whenever the activity leaves
        // the foreground.
        FeedManager.saveCurIndex()
    }

    override fun onBackPressed() {

        // The last fragment in the list gets the first chance to handle back, and a true result
        // means it consumed the press.
        val fragments = supportFragmentManager.fragments
        val curFragment = fragments.last()
        if (curFragment is YYFragment) {
            if (curFragment.onBackPress()) {
                return
            }
        }

        // With nonRoot set to false, moveTaskToBack works only when this activity is the root of
        // its task. When it returns false, the activity finishes instead.
        if (!this.moveTaskToBack(false)) {
            this.finish()
        }
    }

    /**
     * The event is delivered on the main thread, so finish is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishActivityEvent(event: FinishMainActivity) {
        this.finish()
    }

}

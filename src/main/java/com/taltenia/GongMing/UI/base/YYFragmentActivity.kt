/*
 * Base activity that sets up each screen's status bar, swipe-to-go-back, transition animations and
 * a fragment stack on top of AppCompatActivity. onCreate may abandon the screen and relaunch
 * YYLaunchScreenActivity when state is being restored; otherwise it registers with EventBus, wraps
 * the window in a SmartSwipe consumer and watches the fragment back stack. onResume reapplies the
 * status-bar layout every time, so changes to the flags below take effect on the next resume.
 * Fragment changes go through fragmentAction, which commits allowing state loss and swallows
 * exceptions.
 */
package com.taltenia.GongMing.UI.base

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.billy.android.swipe.SmartSwipe
import com.billy.android.swipe.SmartSwipeWrapper
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.consumer.StayConsumer
import com.billy.android.swipe.listener.SimpleSwipeListener
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.taltenia.GongMing.App.AppInitManager
import com.taltenia.GongMing.App.AppStatusManager
import com.taltenia.GongMing.App.YYAPP_STATUS_FORCE_KILLED
import com.taltenia.GongMing.Beans.FinishActivityEvent
import com.taltenia.GongMing.Beans.YYMusicManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.common.YYActivityTaskManager
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.opaque
import org.jetbrains.anko.withAlpha
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.utils.APIUtils
import bramenix.kyle.library_third.utils.AppUtils
import bramenix.kyle.library_third.utils.StatusBarHelper
import bramenix.kyle.library_third.utils.ViewUtils

/**
 * Fragment 支持
 */

abstract class YYFragmentActivity : AppCompatActivity() {

    private val TAG = "YYFragmentActivity"
    /**
     * Created on first use by resumeFitSystemWindow and reused after that; it is the coloured bar
     * added into android.R.id.content.
     */
    var statusBarView: View? = null
    /**
     * Kept so changeSwipeBackEnable can switch the left-edge swipe on and off after onCreate has
     * installed it.
     */
    private var swipeConsumer: SwipeConsumer? = null
    /**
     * True from onResume until onPause.
     */
    var isRunning = false

    /**
     * Set to the status bar height on each resume while showStatusBar is true; used as the bar
     * height and the content's top padding on M and above.
     */
    var recommendedPaddingTop: Int = 0

    /**
     * 是否使用Nav渐显动画
     */
    protected var useFadeAnimation = false

    /**
     * 是否使用Nav推入动画
     */
    protected var usePushAnimation = false


    /**
     * 是否使用SwipeBack
     */
    protected var swipeBackEnable = true


    /**
     * 是否显示状态栏
     */
    protected var showStatusBar = true

    /**
     * 是否使用滑动动画
     */
    protected var useSlideActivityAnimation = true;

    /**
     * FitSystemWindow: TRUE/FALSE
     */
    protected var fitSystemWindow = false

    /**
     * 状态栏背景色: 透明/非透明
     */
    var transparentStatusBar = false

    /**
     * 根View自动设置PaddingTop， 保证根View不被StatusBar遮挡
     * (可能是Layout, 也可能是其他View, 取决于是否Override了setContentView
     *  或者其他能够改变内容View的方法，如： 使用了一些UI 框架， 内容View会变为Content->FrameLayout->ContentView...
     *  当然， 也取决于transparentStatusBar字段的值)
     */
    var autoPaddingTop = false

    // 子类在调用 super.onCreate 之前以 setXxx(...) 的形式设置以上开关（JVM 名另取，避免与属性的 setter 冲突）
    @JvmName("changeUseFadeAnimation")
    protected fun setUseFadeAnimation(use: Boolean) { useFadeAnimation = use }

    @JvmName("changeUsePushAnimation")
    protected fun setUsePushAnimation(use: Boolean) { usePushAnimation = use }

    @JvmName("changeSwipeBackEnableFlag")
    protected fun setSwipeBackEnable(enable: Boolean) { swipeBackEnable = enable }

    @JvmName("changeUseSlideActivityAnimation")
    protected fun setUseSlideActivityAnimation(use: Boolean) { useSlideActivityAnimation = use }

    /**
     * This one is public, unlike the other setters. The value is only read in
     * resumeFitSystemWindow, so a change shows after the next onResume.
     */
    @JvmName("changeTransparentStatusBar")
    fun setTransparentStatusBar(transparent: Boolean) { transparentStatusBar = transparent }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Vivo/Oppo 渠道只在应用被强杀后重启；其他渠道只要存在恢复状态就清空并重启到启动页
        if (AppUtils.getAppChannel() == "Vivo" || AppUtils.getAppChannel() == "Oppo") {
            if (AppStatusManager.appStatus == YYAPP_STATUS_FORCE_KILLED) {
                if (null != savedInstanceState) {
                    savedInstanceState?.clear()
                }
                startClearLastTask()
                return
            }
        } else if (null != savedInstanceState) {
            savedInstanceState?.clear()
            // 清空整个任务栈，重新启动启动页
            startClearLastTask()
            return
        }
        // Push start-up is only reported once the privacy agreement has been accepted.
        if (AppInitManager.hasAgreedPrivacy()) {
            PushAgent.getInstance(ContextUtils.getAppContext()).onAppStart()
        }

        // Paired with unregister in onDestroy; needed for onMessageEvent to receive
        // FinishActivityEvent.
        EventBus.getDefault().register(this)

        // StayConsumer leaves the page in place. Opening a swipe from the left edge, within
        // UIUtils.dip2Px(16), calls onBackPressed, so a swipe follows the same fragment-first back
        // logic as the back key.
        swipeConsumer = StayConsumer()
        SmartSwipe.wrap(this).addConsumer(swipeConsumer)?.setEdgeSize(UIUtils.dip2Px(16))?.enableDirection(SwipeConsumer.DIRECTION_LEFT, swipeBackEnable)
            ?.addListener(object : SimpleSwipeListener() {
                override fun onSwipeOpened(wrapper: SmartSwipeWrapper?, consumer: SwipeConsumer?, direction: Int) {
                    super.onSwipeOpened(wrapper, consumer, direction)
                    onBackPressed()
                }
            });

        // Below M, content is drawn under a translucent status bar, and the else-branch of
        // resumeFitSystemWindow covers that area with an opaque bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().attributes.flags = getWindow().attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        }

        // Only the first matching flag picks the enter animation. The slide-in is used only when
        // APIUtils.isAndroidP() holds, and finish() mirrors the same order.
        if (useSlideActivityAnimation && APIUtils.isAndroidP()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.yy_stuck_anim)
        } else if (useFadeAnimation) {
            overridePendingTransition(R.anim.yy_activity_fade_in, R.anim.yy_stuck_anim)
        } else if (usePushAnimation) {
            overridePendingTransition(R.anim.yy_activity_push_in, R.anim.yy_stuck_anim)
        }



        // While more than one fragment is attached, the left swipe is turned off. Once one or none
        // is left, it goes back to the swipeBackEnable flag.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener{
            override fun onBackStackChanged() {
                if (supportFragmentManager.fragments.size > 1) {
                    changeSwipeBackEnable(false)
                } else {
                    changeSwipeBackEnable(swipeBackEnable)
                }
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Skins are only refreshed in auto night mode, where a system configuration change can
        // flip the mode.
        if (YanNightModeManager.curNightMode == YanNightModeManager.YanNightMode_Auto) {
            YanNightModeManager.reCheckNightMode()
            onNightModeChanged()
        }
    }


    open fun onNightModeChanged() {
        // Only fragments attached directly to supportFragmentManager are visited; child fragments
        // of those are not.
        supportFragmentManager.fragments.forEach {
            if (it is YYFragment) {
                it.refreshSkin()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Attached in both onStart and onResume; onStop detaches it.
        YYMusicManager.musicCircleViewManager?.attachToActivity(this)
    }

    override fun onStop() {
        super.onStop()
        YYMusicManager.musicCircleViewManager?.deAttach(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }



    override fun onResume() {
        super.onResume()
        isRunning = true

        resumeFitSystemWindow()
        YYMusicManager.musicCircleViewManager?.attachToActivity(this)
        MobclickAgent.onResume(this)
    }


    override fun onPause() {
        super.onPause()
        isRunning = false
        MobclickAgent.onPause(this)
    }



    /**
     * Exit transitions have to be set after super.finish() to replace the default one. In the
     * Android P slide case, (0, 0) removes the exit animation entirely.
     */
    override fun finish() {
        super.finish()

        if (useSlideActivityAnimation && APIUtils.isAndroidP()) {
            overridePendingTransition(0, 0)
        }else if (useFadeAnimation) {
            overridePendingTransition(0, R.anim.yy_activity_fade_out)
        } else if (usePushAnimation) {
            overridePendingTransition(0, R.anim.yy_activity_push_out)
        }
    }

    /**
     * Calls super.finish() directly, so the overridden finish() and its exit transitions are
     * skipped.
     */
    fun finishWithoutAni() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    override fun onBackPressed() {
        var lastFragment: Fragment? = null
        // Picks the top-most attached fragment. If that is Glide's request-manager fragment, the
        // one below it is used instead, so Glide's helper cannot take the back press.
        if (supportFragmentManager.fragments.size > 0) {
            lastFragment = supportFragmentManager.fragments.last()
        }
        if (lastFragment is SupportRequestManagerFragment) {
            if (supportFragmentManager.fragments.size > 1) {
                lastFragment = supportFragmentManager.fragments.get(supportFragmentManager.fragments.size - 2)
            }
        }
        if (lastFragment is YYFragment) {
            // A YYFragment returning true has handled the back press itself, and the activity
            // stays open.
            var backPress = lastFragment.onBackPress()
            if (backPress) {
                return
            }
        }

        if (useFadeAnimation) {
            finish()
            // Repeats the exit transition already set by finish(); the swipeBackEnable and default
            // branches simply finish.
            overridePendingTransition(0, R.anim.yy_activity_fade_out)
        } else if (usePushAnimation) {
            finish()
            overridePendingTransition(0, R.anim.yy_activity_push_out)
        } else if (swipeBackEnable) {
            finish()
        } else {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * Has no effect before onCreate has created swipeConsumer. It does not change swipeBackEnable,
     * so the back-stack listener can restore the flag's value later.
     */
    fun changeSwipeBackEnable(enable: Boolean) {
        swipeConsumer?.enableDirection(SwipeConsumer.DIRECTION_LEFT, enable)
    }

    fun isTopActivity() : Boolean{
        // Compares with the activity YYActivityTaskManager reports as current.
        return YYActivityTaskManager.currentActivity() == this
    }

    fun resumeFitSystemWindow(){
        // With showStatusBar false, nothing is changed and recommendedPaddingTop keeps its last
        // value.
        if (!showStatusBar) {
            return
        }
        val contentViewLayout = findViewById<ViewGroup>(android.R.id.content)
        var statusBarHeight = ViewUtils.getStatusBarHeight()
        recommendedPaddingTop = statusBarHeight

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The first measured height is cached in StatusBarHelper; a non-zero cached value is
            // never overwritten here.
            if (StatusBarHelper.statusBarHeight == 0) {
                StatusBarHelper.statusBarHeight = statusBarHeight
            }
            // 0.withAlpha(0) is fully transparent, so the system bar shows whatever is drawn under
            // it. Light-bar mode asks for dark icons.
            setStatusBarColorInner(0.withAlpha(0), true)
            // Runs on every resume. The parent check stops the bar from being added twice, while
            // its colour is re-read from yy_main_status_bar_color each time. The first child of
            // the content layout is padded by the bar height so it starts below the bar.
            val setNoTransparentStatusBar = {
                if (statusBarView == null) {
                    statusBarView = View(this)
                }
                statusBarView?.backgroundColor = resources.getColor(R.color.yy_main_status_bar_color)
                if (statusBarView?.getParent() == null) {
                    statusBarView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recommendedPaddingTop)
                    contentViewLayout?.addView(statusBarView)
                }

                contentViewLayout.getChildAt(0)?.setPadding(0, recommendedPaddingTop, 0, 0)
            }
            // Example: if transparentStatusBar is true, fitSystemWindow is false and
            // autoPaddingTop is true, the bar and padding are still applied. If
            // transparentStatusBar is true and autoPaddingTop is false, content is drawn under the
            // transparent status bar.
            if (!transparentStatusBar) {
                setNoTransparentStatusBar()
            } else {
                if (!fitSystemWindow && autoPaddingTop) {
                    setNoTransparentStatusBar()
                }
            }
            contentViewLayout.getChildAt(0)?.setFitsSystemWindows(fitSystemWindow)
        } else {
            contentViewLayout.getChildAt(0)?.setFitsSystemWindows(fitSystemWindow)
            // Pre-M path: 0.opaque is opaque black, sized to the screen width and the status bar
            // height, placed over the translucent status bar area.
            val view = statusBarView ?: View(this).also { statusBarView = it }
            val lp = ViewGroup.LayoutParams(ViewUtils.getScreenWidth(), statusBarHeight)
            view.layoutParams = lp
            view.backgroundColor = 0.opaque
            if (view.parent == null) {
                contentViewLayout.addView(view)
            }
            contentViewLayout.getChildAt(0)?.setPadding(0, statusBarHeight, 0, 0)
        }
    }
    
    
    private fun setStatusBarColorInner(color: Int, isLight: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be on, and translucency off, for
            // statusBarColor to apply. LAYOUT_FULLSCREEN lets the content lay out under the status
            // bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
            window.decorView.systemUiVisibility = (if (isLight) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_LAYOUT_STABLE) or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Vendor-specific helpers are also told the light/dark choice.
            StatusBarHelper.setFlymeStatusBarLightMode(this, isLight)
            StatusBarHelper.setMiuiStatusBarLightMode(this, isLight)
        }
    }


    open fun addFragmentToView(parentViewId: Int, fragment: Fragment?, animated: Boolean = false) {
        fragmentAction { ft: FragmentTransaction, fm: FragmentManager ->
            fm.executePendingTransactions()
            if (fragment == null || !fragment.isAdded) {
                // The tag is "SimpleName&hashCode", for example "ProfileFragment&123", and it
                // doubles as the back-stack entry name. removeFragment rebuilds the same string to
                // pop it.
                var addTag = "${fragment?.javaClass?.simpleName}&${fragment?.hashCode()}"
                if (animated) {
                    // Order is enter, exit, pop-enter, pop-exit; the last two play when this entry
                    // is popped.
                    ft.setCustomAnimations(
                        R.anim.yy_fragment_target_slide_in, // 进入的动画
                        R.anim.yy_fragment_source_slide_out,  // 源布局退出的动画
                        R.anim.yy_fragment_source_slide_in, // 返回时源布局进入的动画
                        R.anim.yy_fragment_target_slide_out )    // 当前Fragment退出的动画
                }
                ft.add(parentViewId, fragment!!, addTag)
                ft.addToBackStack(addTag)
            }
        }

    }

    open fun addFragmentToViewWithoutBackStack(parentViewId: Int, fragment: Fragment?) {
        fragmentAction { ft: FragmentTransaction, fm: FragmentManager ->
            fm.executePendingTransactions()
            if (fragment == null || !fragment.isAdded) {
                var addTag = "${fragment?.javaClass?.simpleName}&${fragment?.hashCode()}"
                // Same tag as addFragmentToView, but no back-stack entry is added, so
                // removeFragmentWithoutBackStack is the matching way to take it out.
                ft.add(parentViewId, fragment!!, addTag)
            }
        }

    }


    open fun removeFragmentWithoutBackStack(fragment :Fragment?) {
        fragmentAction { ft: FragmentTransaction, _: FragmentManager ->
            if (fragment != null && fragment.isAdded) {
                ft.remove(fragment)
            }
        }
    }

    open fun hideFragment(fragment: Fragment?) {
        fragmentAction { ft: FragmentTransaction, _: FragmentManager ->
            ft.hide(fragment!!)
        }
    }

    open fun showFragment(fragment: Fragment?) {
        fragmentAction { ft: FragmentTransaction, _: FragmentManager ->
            ft.show(fragment!!)
        }
    }

    open fun removeFragment(fragment: Fragment?) {
        fragmentAction { ft: FragmentTransaction, fm: FragmentManager ->
            if (fragment != null && fragment.isAdded) {
                ft.remove(fragment)
                // Pops the entry named by the add tag and every entry above it. This runs before
                // the outer transaction is committed.
                fm.popBackStackImmediate("${fragment.javaClass.simpleName}&${fragment.hashCode()}", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }

    }

    open fun replaceFragmentInView(parentViewId: Int, fragment: Fragment?) {
        // Replacing adds no back-stack entry.
        fragmentAction { ft: FragmentTransaction, _: FragmentManager ->
            ft.replace(parentViewId, fragment!!)
        }
    }

    private fun fragmentAction(action: (FragmentTransaction, FragmentManager) -> Unit) {
        // Any exception in the action or commit is printed and swallowed, and the transaction is
        // then not committed.
        try {
            val ft = supportFragmentManager.beginTransaction()
            action(ft, supportFragmentManager)
            // Allows committing after state has been saved, at the cost of that change being lost
            // if the activity is recreated.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startClearLastTask() {
        var intent = Intent(this, YYLaunchScreenActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, leaving the launch
        // screen as its only root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finishWithoutAni()

    }


    override fun getResources(): Resources {
        return super.getResources()
    }

    /**
     * Delivered on the main thread. Only the instance whose hashCode equals event.hashcode
     * finishes, so a sender targets one specific activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FinishActivityEvent) {
        if (event.hashcode == hashCode()) {
            LogUtils.e(TAG, "classname:${javaClass.simpleName}")
            finish()
        }
    }

}

/*
 * Hosts the home screen's four tabs (home, find, notices, user center) as child fragments under a
 * toolbar fragment, switching them by show and hide instead of replace. The toolbar's
 * tabWillBeHide and tabWillBeShow callbacks drive each switch: the old tab's fragment is hidden,
 * then the new one is created lazily, added to the container once and only shown afterwards.
 * viewDidAppear and viewDidDisappear tell each tab whether it is visible. mCurrentTabPosition
 * records the selected tab and is what back handling reads. On resume, a red-dot check and a
 * one-time "new template" bubble for upgraded users are scheduled.
 */
package com.taltenia.GongMing.UI.Activity

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.App.AppInitManager
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.JumpToHomePageEvent
import com.taltenia.GongMing.Beans.YanRedDotManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Find.ExploreFragment
import com.taltenia.GongMing.UI.Activity.Find.WrapFindFragment
import com.taltenia.GongMing.UI.Activity.Home.HomeFragment
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeFragment
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeFragmentDataSource
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeListType
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterFragment
import com.taltenia.GongMing.UI.Activity.fragments.YYToolbarFragment
import com.taltenia.GongMing.UI.Component.Bubble.YYBubbleView
import com.taltenia.GongMing.UI.base.YYFragment
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import bramenix.kyle.library_third.context.ContextUtils

// 首页

class YYHomepageFragment : YYFragment() {

    private var mRootView: RelativeLayout? = null

    // 新模板上线 pop
    private var newTempBubbleView: YYBubbleView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The as? cast yields null if the layout root is not a RelativeLayout; the bubble lookup
        // is then skipped and null is returned.
        mRootView = inflater.inflate(R.layout.fragment_homepage, container, false) as? RelativeLayout
        newTempBubbleView = mRootView?.findViewById(R.id.yy_homepage_newtemp_bubble)
        mToolbarFragment = YYToolbarFragment()
        // oldIndex is captured before the update so a tap on the already selected tab can be told
        // apart. For example, on home (0): a double tap on home again calls forceRefresh, a single
        // tap again scrolls to the top, and arriving from tab 2 just shows home.
        mToolbarFragment?.tabWillBeShow = { newIndex, isDoubleClick ->
            var oldIndex = mCurrentTabPosition
            mCurrentTabPosition = newIndex
            when (newIndex) {
                0 -> {
                    showHomeFragment()
                    if (isDoubleClick && oldIndex == newIndex) {
                        mHomeFragment?.forceRefresh()
                    } else if (oldIndex == newIndex) {
                        mHomeFragment?.scrollToPosition(0)
                    }
                }
                1 -> {
                    showFindFragment()
                    // A double tap on the find tab clears the explore red dot and reports the
                    // find-tab red-dot task to YanRedDotManager.
                    if (isDoubleClick) {
                        mToolbarFragment?.showExploreReddot(false)
                        YanRedDotManager.hasShowRedDotTask(YanRedDotManager.shouldShowRedDot(YanRedDotManager.RedDotTask_FindTab))
                    }
                }
                2 -> {
                    showMessageFragment()
                    if (isDoubleClick) {
                        mMessageFragment?.forceRefresh()
                    }
                }
                3 -> showUserCenterFragment()
            }
        }
        // Receives the index being left. Tab 1 goes through curFindFragment so that whichever find
        // variant is active gets hidden.
        mToolbarFragment?.tabWillBeHide = { currentIndex ->
            when (currentIndex) {
                0 -> hideFragment(mHomeFragment)
                1 -> hideFragment(curFindFragment())
                2 -> hideFragment(mMessageFragment)
                3 -> hideFragment(mUserCenterFragment)
            }
        }
        mToolbarFragment?.onTapNewTextcard = {
            if (newTempBubbleView?.visibility == View.VISIBLE) {
                newTempBubbleView?.close()
            }
        }
        // Home is queued before the toolbar, and the position is reset to 0 so the back handling
        // matches the shown tab.
        showHomeFragment()
        addToolbarFragment()
        mCurrentTabPosition = 0
        return mRootView
    }

    private var mToolbarFragment: YYToolbarFragment? = null

    private var mHomeFragment: HomeFragment? = null

    // find fragment
    private var mWrapFindFragment: WrapFindFragment? = null

    // explore fragment
    private var mExploreFragment: ExploreFragment? = null

    /**
     * findFragmentType has no assignment besides its initializer, so curFindFragment resolves to
     * mExploreFragment and mWrapFindFragment stays null.
     */
    private val FindFragmentType_Old = 0
    private val FindFragmentType_Explore = 1 // explore
    private var findFragmentType = FindFragmentType_Explore

    /**
     * Returns null until showFindFragment has created the selected variant.
     */
    fun curFindFragment(): YYFragment? {
        return if (findFragmentType == FindFragmentType_Old) mWrapFindFragment else mExploreFragment
    }

    private var mMessageFragment: NoticeFragment? = null
    private var mUserCenterFragment: UserCenterFragment? = null


    // 当前的Tab
    private var mCurrentTabPosition = 0


    override fun onResume() {
        super.onResume()
        // The red-dot and bubble checks go through asyncUIDelay with a delay argument of 100
        // instead of running inline in onResume.
        asyncUIDelay({
            tryShowExporeReddot()
            tryShowNewTempBubble()
        }, 100)
    }

    /**
     * Set to true when the bubble closes, which keeps it from showing on later resumes.
     */
    val SPKey_HasShowNewTempBubble = "SPKey_HasShowNewTempBubble1"
    private fun tryShowNewTempBubble() {
        // Returning early while the bubble is visible avoids showing it again and reassigning
        // onClose on repeated resumes.
        if (newTempBubbleView?.visibility == View.VISIBLE) {
            return
        }
        val oldVersion = AppInitManager.OldInstallVersion
        // The bubble needs all of these: an upgrade launch, a known previous version whose float
        // value is below 4.99 (for example "4.8" shows it, "5.0" does not), and the stored flag
        // still false. toFloat throws on a string that is not a plain number.
        if (AppInitManager.LaunchType == AppInitManager.LaunchType_Upgrade && oldVersion != null && oldVersion.toFloat() < 4.99 && !SPUtils.getInstance(ContextUtils.appContext).getBoolean(SPKey_HasShowNewTempBubble, false)) {
            newTempBubbleView?.setTitleText("新模板上线")
            newTempBubbleView?.show()
            // post defers the math until layout, so newTempBubbleView.width is measured. With
            // screenWidth 1080 and dip2Px giving 3 px per dp, the button centre is 1080 - 60 -
            // (1080 - 120) / 5 / 2 = 924. A 600 px bubble has its left edge at 1080 - 12 - 600 =
            // 468. The triangle offset is then 924 - 468 - 18 = 438.
            newTempBubbleView?.post {
                // 模板按钮中心的横坐标
                val marginCenterToHalf = UIUtils.screenWidth - UIUtils.dip2Px(20) - (UIUtils.screenWidth - UIUtils.dip2Px(20 * 2)) / 5.0 / 2
                // 气泡左边缘的横坐标
                val horizontalCenterMarginLeft = UIUtils.screenWidth - UIUtils.dip2Px(4) - newTempBubbleView!!.width
                newTempBubbleView?.setTriangleMarginLeft((marginCenterToHalf - horizontalCenterMarginLeft - UIUtils.dip2Px(7 - 1)).toInt())
            }
            newTempBubbleView?.onClose = {
                SPUtils.getInstance(ContextUtils.appContext).putBoolean(SPKey_HasShowNewTempBubble, true)
            }
        }
    }

    private fun tryShowExporeReddot() {
        // Only turns the dot on; it is turned off by the double-tap branch in tabWillBeShow.
        if (YanRedDotManager.shouldShowRedDot(YanRedDotManager.RedDotTask_FindTab) != null) {
            mToolbarFragment?.showExploreReddot(true)
        }
    }

    /**
     * Returns true only after popping the current tab's child back stack, when that tab holds more
     * than one child fragment. The explore tab always returns false so the caller handles back.
     * The size check counts attached fragments, not back-stack entries.
     */
    override fun onBackPress(): Boolean {
        var handlerBackPressed: Boolean = false
        if (getTopFragment() is ExploreFragment) {
            handlerBackPressed = false
        } else if (getTopFragment()?.childFragmentManager?.fragments?.size?:0 > 1) {
            getTopFragment()?.childFragmentManager?.popBackStack()
            handlerBackPressed = true
        }
        return handlerBackPressed
    }

    // 换肤
    override fun refreshSkin() {
        super.refreshSkin()
        Log.i("homefragment", "refreshskin")
        // Window.setStatusBarColor and setNavigationBarColor exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity()?.window?.statusBarColor = UIUtils.getColor(R.color.basicWhite)
            getActivity()?.window?.navigationBarColor = UIUtils.getColor(R.color.basicWhite)
        }

        mToolbarFragment?.refreshSkin()

        mHomeFragment?.refreshSkin()
        // Only the active find variant is reskinned, since curFindFragment ignores the other one.
        curFindFragment()?.refreshSkin()
        mMessageFragment?.refreshSkin()
        mUserCenterFragment?.refreshSkin()
    }

    private fun getTopFragment(): YYFragment? {
        // Any position outside 0 to 3 falls back to the home fragment.
        var fragment: YYFragment? = when (mCurrentTabPosition) {
            0 -> mHomeFragment
            1 -> curFindFragment()
            2 -> mMessageFragment
            3 -> mUserCenterFragment
            else -> mHomeFragment
        }
        return fragment
    }

    /**
     * 显示主页，其他的隐藏
     */
    private fun showHomeFragment() {
        // Created lazily. isAdded separates the first add into the container from a later show.
        // The other tabs get viewDidDisappear even if they were never created, because those calls
        // are null-safe.
        if (mHomeFragment == null) {
            mHomeFragment = HomeFragment()
        }
        if (mHomeFragment?.isAdded == true) {
            showFragment(mHomeFragment)
        } else {
            addFragment(mHomeFragment)
        }
        mHomeFragment?.viewDidAppear()
        curFindFragment()?.viewDidDisappear()
        mMessageFragment?.viewDidDisappear()
        mUserCenterFragment?.viewDidDisappear()
    }

    /**
     * 显示发现，其他的隐藏
     */
    private fun showFindFragment() {
        // Creates only the variant findFragmentType selects, so curFindFragment is non-null on the
        // lines below.
        if (curFindFragment() == null) {
            if (findFragmentType == FindFragmentType_Explore) {
                mExploreFragment = ExploreFragment()
            } else {
                mWrapFindFragment = WrapFindFragment()
            }
        }
        if (curFindFragment()?.isAdded == true) {
            showFragment(curFindFragment())
        } else {
            addFragment(curFindFragment())
        }
        curFindFragment()?.viewDidAppear()
        mHomeFragment?.viewDidDisappear()
        mMessageFragment?.viewDidDisappear()
        mUserCenterFragment?.viewDidDisappear()
    }

    /**
     * 显示消息，其他的隐藏
     */
    private fun showMessageFragment() {
        // The notice tab is configured once, at creation, for the Notice list with autoRefresh
        // off. Refreshing otherwise comes from forceRefresh on a double tap.
        if (mMessageFragment == null) {
            mMessageFragment = NoticeFragment()
            val noticeFragmentDataSource = NoticeFragmentDataSource()
            noticeFragmentDataSource.listType = NoticeListType.Notice
            noticeFragmentDataSource.autoRefresh = false
            mMessageFragment?.dataSource = noticeFragmentDataSource
        }
        if (mMessageFragment?.isAdded == true) {
            showFragment(mMessageFragment)
        } else {
            addFragment(mMessageFragment)
        }
        mMessageFragment?.viewDidAppear()
        curFindFragment()?.viewDidDisappear()
        mHomeFragment?.viewDidDisappear()
        mUserCenterFragment?.viewDidDisappear()
    }

    /**
     * 显示个人中心，其他的隐藏
     */
    private fun showUserCenterFragment() {

        // The user center is marked as the user's own and copies user and booklist from
        // AccountManager only when first created. Later account changes are not reassigned here.
        if (mUserCenterFragment == null) {
            mUserCenterFragment = UserCenterFragment()
            mUserCenterFragment?.isMyUserCenter = true
            mUserCenterFragment?.user = AccountManager.getSharedInstance().user
            mUserCenterFragment?.booklist = AccountManager.getSharedInstance().booklist
        }
        if (mUserCenterFragment?.isAdded == true) {
            showFragment(mUserCenterFragment)
        } else {
            addFragment(mUserCenterFragment)
        }
        mHomeFragment?.viewDidDisappear()
        curFindFragment()?.viewDidDisappear()
        mMessageFragment?.viewDidDisappear()
        mUserCenterFragment?.viewDidAppear()
    }

    private fun showFragment(fragment: YYFragment?) {
        if (fragment == null) {
            return
        }
        // Flushing pending commits first keeps this transaction ordered after earlier adds.
        // commitAllowingStateLoss does not throw after state is saved, but the change may be lost
        // if state is restored.
        childFragmentManager.executePendingTransactions()
        val ft = childFragmentManager.beginTransaction()
        ft.show(fragment)
        ft.commitAllowingStateLoss()
    }

    private fun hideFragment(fragment: YYFragment?) {
        // Fragments that were never added are skipped. Otherwise viewDidDisappear is called right
        // after the hide is committed.
        if (fragment == null || fragment?.isAdded == false) {
            return
        }
        childFragmentManager.executePendingTransactions()
        val ft = childFragmentManager.beginTransaction()
        ft.hide(fragment)
        ft.commitAllowingStateLoss()
        fragment?.viewDidDisappear()
    }

    private fun addFragment(f: YYFragment?) {
        if (f == null) {
            return
        }
        childFragmentManager.executePendingTransactions()
        val ft = childFragmentManager.beginTransaction()
        // The tag is the fragment's hashCode string.
        ft.add(R.id.yy_homepage_fl_container, f, f.hashCode().toString())
        ft.commitAllowingStateLoss()
    }

    private fun addToolbarFragment() {
        val toolbarFragment = mToolbarFragment
        if (toolbarFragment == null) {
            return
        }
        childFragmentManager.executePendingTransactions()
        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.yy_homepage_fl_toolbar, toolbarFragment, toolbarFragment.hashCode().toString())
        ft.commitAllowingStateLoss()
    }

    /**
     * Delivered on the main thread, and only while this instance is registered with EventBus. It
     * asks the toolbar to select the user center tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReveiveJumpHomePageEvent(jumpToHomePageEvent: JumpToHomePageEvent) {
        mToolbarFragment?.selectUserCenter()
    }
}

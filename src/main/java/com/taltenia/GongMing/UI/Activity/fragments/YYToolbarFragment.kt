/*
 * Builds the bottom tab bar: four switchable tabs at positions 0 to 3 and a plus button, where
 * each tab icon shows a selected or unselected drawable taken from two parallel lists. Taps go
 * through onTabSelected. It first reports the incoming tab, and whether its red dot is showing,
 * through tabWillBeShow. It then reports the outgoing tab through tabWillBeHide, records the new
 * position and repaints the icons. The home and message red dots follow the feed and notice
 * counts, which are read once shortly after creation and again on each main-thread EventBus event.
 * onCreateView must run before the icon and dot methods, because they dereference views it
 * assigns.
 */
package com.taltenia.GongMing.UI.Activity.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.CodeManager
import com.taltenia.GongMing.Beans.FeedManager
import com.taltenia.GongMing.Beans.GotNewNoticeEvent
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.NewFeedsCountEvent
import com.taltenia.GongMing.Beans.NoticeManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.CreateCardPage.CheckInviteCodeActivity
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActivity
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActivityConfig
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActType_NewCard
import com.taltenia.GongMing.UI.Component.YYRedDotView
import com.taltenia.GongMing.UI.base.YYFragment
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.PhoneNumber.PhoneNumberUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.scaleAnimation

import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.context.ContextUtils

class YYToolbarFragment : YYFragment() {
    private var yy_toolbar_iv_tab_home: ImageView? = null
    private var yy_toolbar_iv_tab_find: ImageView? = null
    private var yy_toolbar_iv_tab_message: ImageView? = null
    private var yy_toolbar_iv_tab_user_center: ImageView? = null
    /**
     * Index of the selected tab: 0 home, 1 find, 2 message, 3 user center. It starts at 0, which
     * matches the onHomeSelected call at the end of onCreateView.
     */
    private var mCurrentPosition: Int = 0
    private var mRootView: RelativeLayout? = null
    private var newTextCardRedDot: YYRedDotView? = null
    private var homeRedDot: YYRedDotView? = null
    private var noticeRedDot: YYRedDotView? = null
    private var userRedDot: YYRedDotView? = null
    private var exploreRedDot: YYRedDotView? = null
    /**
     * Night-mode flag the icon lists were last built for. reLoadImages compares it with the
     * current mode to decide whether to rebuild.
     */
    private var curImageMode = false
    /**
     * Both lists hold four drawables in tab order, indexed 0 to 3 the same way as
     * mCurrentPosition. The on*Selected methods index them directly, so that order must be kept.
     */
    private val unSelectedImages = arrayListOf<Drawable>()
    private val selectedImages = arrayListOf<Drawable>()
    /**
     * Receives the position being left. It is called only when the selection actually changes.
     */
    var tabWillBeHide: ((Int) -> Unit)? = null
    /**
     * Receives the new position and whether that tab's red dot is showing. It fires on every
     * selection, including a re-tap of the current tab.
     */
    var tabWillBeShow: ((Int, Boolean) -> Unit)? = null
    /**
     * Invoked after the plus handler has already started the next activity.
     */
    var onTapNewTextcard: ( () -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Icons load before inflation so the lists are filled when onHomeSelected paints them at
        // the end of this method.
        reLoadImages()

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_toolbar, container, false) as RelativeLayout

        // onclick
        mRootView?.findViewById<RelativeLayout>(R.id.yy_toolbar_rl_tab_home)?.onClick { onTabSelected(0) }
        mRootView?.findViewById<RelativeLayout>(R.id.yy_toolbar_rl_tab_find)?.onClick { onTabSelected(1) }
        mRootView?.findViewById<RelativeLayout>(R.id.yy_toolbar_rl_tab_message)?.onClick { onTabSelected(2) }
        mRootView?.findViewById<RelativeLayout>(R.id.yy_toolbar_rl_tab_user_center)?.onClick { selectUserCenter() }
        mRootView?.findViewById<RelativeLayout>(R.id.yy_toolbar_rl_tab_plus)?.onClick {
            // Taps that FastClickUtils reports as fast clicks are dropped, so neither the activity
            // launch nor the callback runs for them.
            if (FastClickUtils.isFastClick()) return@onClick
            onNewTextCardSelected()
            onTapNewTextcard?.invoke()
        }

        // red dots
        homeRedDot = YYRedDotView(UIUtils.getContext())
        // Each dot is attached to an icon ImageView, not to the clickable RelativeLayout. The
        // home, message and find dots are offset by -4dp, the user dot keeps its default margin,
        // and the plus dot uses 0.
        homeRedDot?.attachToView(mRootView?.findViewById(R.id.yy_toolbar_iv_tab_home))
        homeRedDot?.setDotMargin(UIUtils.dip2Px(-4), UIUtils.dip2Px(-4))

        userRedDot = YYRedDotView(UIUtils.getContext())
        userRedDot?.attachToView(mRootView?.findViewById(R.id.yy_toolbar_iv_tab_user_center))

        noticeRedDot = YYRedDotView(UIUtils.getContext())
        noticeRedDot?.attachToView(mRootView?.findViewById(R.id.yy_toolbar_iv_tab_message))
        noticeRedDot?.setDotMargin(UIUtils.dip2Px(-4), UIUtils.dip2Px(-4))

        exploreRedDot = YYRedDotView(UIUtils.getContext())
        exploreRedDot?.attachToView(mRootView?.findViewById(R.id.yy_toolbar_iv_tab_find))
        exploreRedDot?.setDotMargin(UIUtils.dip2Px(-4), UIUtils.dip2Px(-4))

        newTextCardRedDot = YYRedDotView(UIUtils.getContext())
        newTextCardRedDot?.attachToView(mRootView?.findViewById(R.id.yy_toolbar_iv_tab_plus))
        newTextCardRedDot?.setDotMargin(UIUtils.dip2Px(0), UIUtils.dip2Px(0))

        // 等全部加载成功后，再现实
        asyncUIDelay({
            // The handlers ignore the event argument and read the managers' counts themselves.
            // Passing fresh events here shows the counts as they stand, without waiting for a
            // posted event.
            onFeedsCountEvent(NewFeedsCountEvent(FeedManager.newFeedsCount))
            onNoticeCountEvent(GotNewNoticeEvent(NoticeManager.newNoticeCount()))
        }, 100)

        // These must be assigned before onHomeSelected runs below, because it dereferences the
        // home icon with !!.
        yy_toolbar_iv_tab_home = mRootView?.findViewById(R.id.yy_toolbar_iv_tab_home)
        yy_toolbar_iv_tab_find = mRootView?.findViewById(R.id.yy_toolbar_iv_tab_find)
        yy_toolbar_iv_tab_message = mRootView?.findViewById(R.id.yy_toolbar_iv_tab_message)
        yy_toolbar_iv_tab_user_center = mRootView?.findViewById(R.id.yy_toolbar_iv_tab_user_center)

        // 加号小红点
        if (PhoneNumberUtils.needBindPhone() && !SPUtils.getInstance(context).getBoolean("HasTapNewTextCard", false)) {
            newTextCardRedDot?.show()
        }

        // refreshSkin reloads the icons for the current mode and sets the plus tint and background
        // colors. onHomeSelected then paints home as selected and plays its scale animation.
        refreshSkin()
        onHomeSelected()

        return mRootView
    }

    private fun reLoadImages() {
        // Skips the rebuild when the lists already match the current mode. The size check covers
        // the first call: in day mode curImageMode (false) equals isNight() (false), but the lists
        // are empty, so they still get built.
        if (curImageMode == YanNightModeManager.isNight() && unSelectedImages.size > 0){
            return
        }

        unSelectedImages.clear()
        selectedImages.clear()

        // The mode is recorded before building, so the next call in the same mode returns early.
        curImageMode = YanNightModeManager.isNight()
        var unSelectedImagesSource = arrayListOf(UIUtils.getResource().getDrawable(R.mipmap.home_line_64_gray),
                UIUtils.getResource().getDrawable(R.mipmap.icon_earth_line_simple),
                UIUtils.getResource().getDrawable(R.mipmap.icon_charbubble_line_64_gray),
                UIUtils.getResource().getDrawable(R.mipmap.user_line_64_gray))
        // In night mode each drawable is replaced by a copy tinted basicGray. The !! assumes
        // tintImage returns a drawable.
        if (YanNightModeManager.isNight()){
            val temps = arrayListOf<Drawable>()
            unSelectedImagesSource.forEach {
                temps.add(YanNightModeManager.tintImage(it,UIUtils.getColor(R.color.basicGray))!!)
            }
            unSelectedImagesSource = temps
        }
        unSelectedImages.addAll(unSelectedImagesSource)

        var selectedImagesSource = arrayListOf(UIUtils.getResource().getDrawable(R.mipmap.home_fill_64_gray),
                UIUtils.getResource().getDrawable(R.mipmap.icon_earth_fill),
                UIUtils.getResource().getDrawable(R.mipmap.icon_charbubble_fill_64_gray),
                UIUtils.getResource().getDrawable(R.mipmap.user_fill_64_gray))
        if (YanNightModeManager.isNight()){
            val temps = arrayListOf<Drawable>()
            selectedImagesSource.forEach {
                temps.add(YanNightModeManager.tintImage(it,UIUtils.getColor(R.color.basicGray))!!)
            }
            selectedImagesSource = temps
        }
        selectedImages.addAll(selectedImagesSource)
    }

    override fun refreshSkin() {
        super.refreshSkin()
        // The reload must come before resetButtonImages so the repaint uses drawables for the new
        // mode. The plus icon is not in the lists and is tinted on its own.
        reLoadImages()
        resetButtonImages()
        YanNightModeManager.tintImageView(mRootView?.findViewById<ImageView>(R.id.yy_toolbar_iv_tab_plus))
        mRootView?.setBackgroundColor(UIUtils.getColor(R.color.tabBg))
        mRootView?.findViewById<View>(R.id.yy_toolbar_sep)?.setBackgroundColor(UIUtils.getColor(R.color.navBarLine))
    }

    /*
     * 其他页面想让首页跳转到“我”，需要调用这个函数
     */
    fun selectUserCenter(){
        // Index 3 is the user center tab.
        onTabSelected(3)
    }

    /**
     * 切换页面
     * @param selectedPosition 选择的下标
     */
    fun onTabSelected(selectedPosition: Int) {
        // The dot state is read before mCurrentPosition changes. The !! on the dots throws if
        // onCreateView has not created them. Positions outside 0 to 3 report false.
        when (selectedPosition) {
            0 -> {
                tabWillBeShow?.let {
                    it.invoke(selectedPosition, homeRedDot!!.isShowing())
                }
            }
            1 -> {
                tabWillBeShow?.let {
                    it.invoke(selectedPosition, exploreRedDot!!.isShowing())
                }
            }
            2 -> {
                tabWillBeShow?.let {
                    it.invoke(selectedPosition, noticeRedDot!!.isShowing())
                }
            }
            3 -> {
                tabWillBeShow?.let {
                    it.invoke(selectedPosition, userRedDot!!.isShowing())
                }
            }
            else -> {
                tabWillBeShow?.let {
                    it.invoke(selectedPosition, false)
                }
            }
        }

        // Re-tapping the current tab calls tabWillBeShow but not tabWillBeHide. Example: tapping
        // find while on home calls tabWillBeShow(1, explore dot state), then tabWillBeHide(0),
        // sets mCurrentPosition to 1, and repaints through onFindSelected.
        if (mCurrentPosition != selectedPosition) {
            tabWillBeHide?.invoke(mCurrentPosition)
        }

        mCurrentPosition = selectedPosition
        resetButtonImages()

        // SPKey_HasChangedTab is set the first time any non-home tab is selected. Selecting
        // position 0 never sets it, and once it is true the write is skipped.
        if (selectedPosition > 0) {
            if (!SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("SPKey_HasChangedTab", false)) {
                SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("SPKey_HasChangedTab", true)
            }
        }
    }

    /**
     * Only the explore dot is driven from outside this class. The home and message dots follow
     * events, and the plus dot follows the plus tap.
     */
    fun showExploreReddot(show: Boolean) {
        if (show) {
            exploreRedDot?.show()
        } else {
            exploreRedDot?.hide()
        }
    }

    /**
     * 选择了什么位置，就切换到什么状态
     */
    fun resetButtonImages() {
        // With no else branch, a position outside 0 to 3 leaves the icons as they were.
        when (mCurrentPosition) {
            0 -> onHomeSelected()
            1 -> onFindSelected()
            2 -> onMessageSelected()
            3 -> onUserCenterSelected()
        }
    }

    private fun onHomeSelected() {
        // Paints this tab from selectedImages and the other three from unselectedImages, then
        // animates this tab. The same pattern holds in the next three methods.
        yy_toolbar_iv_tab_home?.setImageDrawable(selectedImages.get(0))
        yy_toolbar_iv_tab_find?.setImageDrawable(unSelectedImages.get(1))
        yy_toolbar_iv_tab_message?.setImageDrawable(unSelectedImages.get(2))
        yy_toolbar_iv_tab_user_center?.setImageDrawable(unSelectedImages.get(3))
        startShowAnimation(yy_toolbar_iv_tab_home!!)
    }

    private fun onFindSelected() {
        yy_toolbar_iv_tab_home?.setImageDrawable(unSelectedImages.get(0))
        yy_toolbar_iv_tab_find?.setImageDrawable(selectedImages.get(1))
        yy_toolbar_iv_tab_message?.setImageDrawable(unSelectedImages.get(2))
        yy_toolbar_iv_tab_user_center?.setImageDrawable(unSelectedImages.get(3))
        startShowAnimation(yy_toolbar_iv_tab_find!!)
    }

    private fun onMessageSelected() {
        yy_toolbar_iv_tab_home?.setImageDrawable(unSelectedImages.get(0))
        yy_toolbar_iv_tab_find?.setImageDrawable(unSelectedImages.get(1))
        yy_toolbar_iv_tab_message?.setImageDrawable(selectedImages.get(2))
        yy_toolbar_iv_tab_user_center?.setImageDrawable(unSelectedImages.get(3))
        startShowAnimation(yy_toolbar_iv_tab_message!!)
    }

    private fun onUserCenterSelected() {
        yy_toolbar_iv_tab_home?.setImageDrawable(unSelectedImages.get(0))
        yy_toolbar_iv_tab_find?.setImageDrawable(unSelectedImages.get(1))
        yy_toolbar_iv_tab_message?.setImageDrawable(unSelectedImages.get(2))
        yy_toolbar_iv_tab_user_center?.setImageDrawable(selectedImages.get(3))
        startShowAnimation(yy_toolbar_iv_tab_user_center!!)
    }

    private fun onNewTextCardSelected() {
        // Stores the tap so the plus dot check in onCreateView stays false on later creations.
        SPUtils.getInstance(context).putBoolean("HasTapNewTextCard", true)
        newTextCardRedDot?.hide()

        // Defaults to allowed. Only when CMD_XC1 yields 1 does the stored invite status decide.
        var inviteChecked = true
        if (CMDManager.getSharedInstance().integerValueForCMD("CMD_XC1",0) == 1){
            // 是否验证邀请码
            inviteChecked = CodeManager.isInvited
        }
        val roleVip = AccountManager.getSharedInstance()!!.isVip()
        // A VIP or an invited user goes to NewTextCardActivity. Its config is handed over through
        // IntentExtraManager under the key "NewTextCardActivity", not as an intent extra. Everyone
        // else goes to CheckInviteCodeActivity.
        if (roleVip || inviteChecked) {
            val config = NewTextCardActivityConfig(null, NewTextCardActType_NewCard, true)
            IntentExtraManager.addExtra("NewTextCardActivity", config)
            val intent = Intent(activity, NewTextCardActivity::class.java)
            startActivity(intent)
        } else {
            val intent = Intent(activity, CheckInviteCodeActivity::class.java)
            startActivity(intent)
        }
    }

    private fun startShowAnimation(view: View) {
        // Scales the view between 1.0f and 1.25f. The remaining arguments go unchanged to
        // scaleAnimation, with an empty completion block.
        scaleAnimation(view,1.0f, 1.25f,250,1,2, {})
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onFeedsCountEvent(feedsCountEvent: NewFeedsCountEvent) {
        if (FeedManager.newFeedsCount > 0) {
            homeRedDot?.show()
        } else {
            homeRedDot?.hide()
        }
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onNoticeCountEvent(noticeEvent: GotNewNoticeEvent) {
        if (NoticeManager.newNoticeCount() > 0) {
            noticeRedDot?.show()
        } else {
            noticeRedDot?.hide()
        }
    }
}

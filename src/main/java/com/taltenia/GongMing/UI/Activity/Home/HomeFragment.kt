/*
 * Shows the home feed as a card list backed by the shared feed store in FeedManager, and keeps
 * that store in step with the server. Pull-to-refresh replaces every stored feed, and load-more
 * appends the page that follows the last stored feed. Both send the paging tokens that the
 * previous response left in the data source. After each change, notifyDataChanged pushes
 * FeedManager's list into the adapter. The scroll position is saved to FeedManager when scrolling
 * stops and restored when the view is rebuilt. On resume the screen may show a one-time spotlight
 * over the right icon and may ask to pin a home-screen widget, and EventBus events can trigger a
 * forced refresh.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.FeedManager
import com.taltenia.GongMing.Beans.HomePageForceRefresh
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.NewFeedsCountEvent
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.Beans.YYSceneManager
import com.taltenia.GongMing.Beans.musicScene_Feed
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TimeMachine.YYCrossActivity
import com.taltenia.GongMing.UI.Activity.fragments.CommonCardListFragment
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.YYFloatHint
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.widget.YanWidgetProvider
import com.taltenia.GongMing.widget.isWidgetExsist
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.umeng.analytics.MobclickAgent

import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils

import zhy.com.highlight.HighLight
import zhy.com.highlight.interfaces.HighLightInterface
import zhy.com.highlight.position.OnBottomPosCallback
import zhy.com.highlight.shape.CircleLightShape

class HomeFragment : CommonCardListFragment() {
    /**
     * Guards onRefresh against overlapping requests. It is set on the calling thread and cleared
     * only inside asyncUI blocks, on the success, parse-failure and network-failure paths alike.
     */
    var isRefreshing = false
    /**
     * Null until onResume's conditions first hold. After that it keeps the last spotlight built,
     * so later resumes can check whether it is still showing.
     */
    private var mHightLight: HighLight? = null
    /**
     * Created at most once per fragment instance, by updateHint, and kept so refreshSkin can
     * restyle it.
     */
    private var slideHint : YYFloatHint? = null

    val TAG: String = "HomeFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The data source shares FeedManager's list, so onClickItem can hand it to the detail page
        // and the two screens see the same feeds.
        dataSource = TagTextCardListDataSource()
        dataSource.textCardList = FeedManager.getFeedsList()
        dataSource.isFeeds = true

        // Each time scrolling stops, the visible card's position is stored in FeedManager, and
        // onCreateView reads it back to restore the place.
        onScrollStoped = object: ()-> Unit {
            override fun invoke() {
                FeedManager.setCurIndex(getCurrentCardPosition())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The spotlight and widget prompt only run when the fragment is attached and visible. The
        // music scene below is set on every resume.
        if(this.isAdded && this.isVisible){

            //------置顶高亮提示相关
            val hasHighlightCrossOnHome = SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("HSH_CrossHightlight_1",false)
            val isHSCanUse = dataSource.textCardList.size > 0
            val hasChangedTab = SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean(
                "SPKey_HasChangedTab",false)
            // The spotlight is built only when none is showing, it has not been shown before,
            // there are cards to show, and the stored tab-change flag is true.
            if((mHightLight == null || (mHightLight != null && !mHightLight!!.isShowing))
                && !hasHighlightCrossOnHome && isHSCanUse && hasChangedTab){
                // autoRemove(false) leaves dismissal to clickKnown, which the click callback
                // calls.
                mHightLight = HighLight(activity)
                    .autoRemove(false)
                    .intercept(true)
                    .enableNext()
                    .maskColor(-0x54000000)
                    .setClickCallback(object : HighLightInterface.OnClickCallback{
                        override fun onClick() {
                            clickKnown()
                        }
                    })
                    .setOnLayoutCallback(object : HighLightInterface.OnLayoutCallback{
                        // Layout can finish more than once, so this returns early if the spotlight
                        // is already showing, the right-icon wrapper is missing, or there is no
                        // anchor. Only then is the circle hint added under the wrapper and shown.
                        override fun onLayouted() {
                            if((mHightLight != null && mHightLight!!.isShowing) || mIvRightWrapper == null || mHightLight?.getAnchor() == null){
                                return
                            }
                            if(mIvRightWrapper != null) {
                                mHightLight?.addHighLight(
                                    mIvRightWrapper as View,
                                    R.layout.ui_hint_knownbutton_cross,
                                    OnBottomPosCallback(0f), CircleLightShape()
                                )
                                mHightLight?.show()
                            }
                        }
                    })
                // The flag is written as soon as the spotlight is built, before the layout
                // callback has shown anything. So even if it never appears, it is not built again
                // on a later resume.
                SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("HSH_CrossHightlight_1",true)

            }
            //------置顶高亮提示相关
            popWidgetRequest()
        }
        YYSceneManager.setMusicScene(musicScene_Feed)
    }

    /**
     * Asks the launcher to pin the widget only when the fragment has a context, the DEBUG_WIDGET
     * switch is on, the OS level is O or newer, no instance of the widget exists yet, and the
     * launcher supports pin requests.
     */
    private fun popWidgetRequest() {
        if(context == null){
            return
        }
        if(!YanWidgetProvider.DEBUG_WIDGET){
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(isWidgetExsist(requireContext(),YanWidgetProvider::class.java)){
                return
            }
            val appWidgetManager: AppWidgetManager =
                requireContext().getSystemService(
                    AppWidgetManager::class.java
                )
            val widgetProvider = ComponentName(requireContext(), YanWidgetProvider::class.java)

            if (appWidgetManager.isRequestPinAppWidgetSupported) {

                // Broadcast sent to YanWidgetProvider once the widget has been pinned
                val intent: Intent = Intent(activity, YanWidgetProvider::class.java)
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated prompts reuse one
                // PendingIntent and refresh its extras rather than create new ones.
                val pinnedWidgetCallbackIntent =
                    PendingIntent.getBroadcast(activity, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT)

                appWidgetManager.requestPinAppWidget(
                    widgetProvider,
                    null, pinnedWidgetCallbackIntent)
            }
        }
    }

    /**
     * Called from the spotlight's click callback. It steps to the next highlight while one is
     * showing and more remain; otherwise it removes the spotlight, which does nothing if none
     * exists.
     */
    fun clickKnown() {
        if (mHightLight != null && mHightLight!!.isShowing && mHightLight!!.isNext) {
            mHightLight!!.next()
        } else {
            mHightLight?.remove()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val ret = super.onCreateView(inflater, container, savedInstanceState)
        
        // This fills the adapter from FeedManager's cached list before any network call, so stored
        // feeds appear at once.
        notifyDataChanged(0)
        
        // The saved index is restored only when it lies strictly between 0 and the list size. For
        // example, with 30 cards, index 12 scrolls, while 0 or 30 are left alone, since 0 is
        // already the top.
        if (dataSource.textCardList.size > 0
            && FeedManager.getCurIndex() !== null
            && FeedManager.getCurIndex()!! > 0 && FeedManager.getCurIndex()!! < dataSource.textCardList
                .size) {
            scrollToPosition(FeedManager.getCurIndex()!!)
        }

        // Runs after the cached feeds are shown, so an empty cache triggers a refresh and the
        // first-use hint.
        updateHint()

        return ret
    }

    override fun onRefresh(frame: PtrFrameLayout?) {
        if (isRefreshing) {
            return
        }
        isRefreshing = true

        // The request is built off the main thread. Every UI change, including clearing
        // isRefreshing, is sent back through asyncUI.
        asyncDispatch{
            MobclickAgent.onEvent(ContextUtils.getAppContext(),"HomeRefresh")
            val params: HashMap<String, Any> = HashMap()
            // Sends the token saved from the last response, if any, so the server can continue
            // from it. The first refresh sends no parameters.
            if(dataSource.refreshextra != null){
                params["refreshextra"] = dataSource.refreshextra!!
            }
            YYHttpRequestUtils.postRequestForRspBody(
                YYHttpRequestUtils.url_GetFeeds,
                YYHttpRequestUtils.BASE_URL,params,
                { body ->
                    val textCardList: TextCardList?
                    try {
                        val gson = GsonUtils.gsonInstance
                        // Unreadable JSON lands in the catch, which shows a retry toast and ends
                        // the pull animation. It returns without touching the feeds, so the old
                        // list stays.
                        textCardList = gson.fromJson(body?.string(), TextCardList::class.java)
                    }catch (e: Exception){
                        asyncUI{
                            YYToast.makeText(UIUtils.getContext(),"Sorry, 请重试",1000).show()
                            frame?.refreshComplete()
                            isRefreshing = false
                        }
                        return@postRequestForRspBody
                    }


                    if (textCardList != null) {
                        // A successful parse replaces both the in-memory and the local feed lists
                        // with this page, not merging them.
                        FeedManager.refreshMemoryFeeds_fully(textCardList.textcardlist)
                        FeedManager.refreshLocalFeedList_fully(textCardList.textcardlist)
                    }
                    if (textCardList?.refreshextra != null) {
                        dataSource.refreshextra = textCardList.refreshextra
                    }
                    if (textCardList?.moreextra != null) {
                        dataSource.moreextra = textCardList.moreextra
                    }


                    asyncUI {
                        // A page of fewer than 5 cards tells the list there is nothing more to
                        // load. For example, 3 cards calls onNoMoreData, and 5 or more does not.
                        if (textCardList != null && (textCardList!!.textcardlist.size < 5)) {
                            onNoMoreData()
                        }
                        notifyDataChanged(0)
                        frame?.refreshComplete()
                        // Clearing the new-feed count here, and posting NewFeedsCountEvent(0)
                        // below, means onFeedsCountEvent sees a count of 0 and does not start
                        // another refresh.
                        FeedManager.setNewFeedsCount(0)

                        // Scrolling to the top waits 600 ms, letting the refresh animation and
                        // adapter update settle first.
                        asyncUIDelay({
                            scrollToPosition(0)
                        }, 600L)

                        EventBus.getDefault().post(NewFeedsCountEvent(0))

                        // The time is stored in whole hours. For example, 7,200,000 ms becomes 120
                        // minutes after integer division, and 120 / 60.0 gives 2.0, stored as 2.
                        // onFeedsCountEvent compares against this value for its cooldown.
                        val hours = Date().time / 1000 / 60 / 60.0
                        SPUtils.getInstance(context)
                            .putInt("SPKey_LastFeedRefresh",hours.toInt())
                        isRefreshing = false
                    }

                },
                { e, errString ->
                    asyncUI {
                        YYToast.makeText(UIUtils.getContext(),errString,1000)
                            .show()
                        frame?.refreshComplete()
                        isRefreshing = false
                    }
                }
            )
        }

    }


    override fun onLoadMore() {
        // Runs only when the adapter already holds cards. The last feed's feedid is sent as "ltid"
        // and must be non-null, since it is asserted with !!.
        if(cardListAdapter != null && cardListAdapter!!.itemCount > 0){
            Log.v("onLoadMore","onLoadMore: ${ (FeedManager.getFeedsList().last() as BaseTextCard).feedid }")

            asyncDispatch {
                val params: HashMap<String, Any> = hashMapOf(Pair("ltid",
                    (FeedManager.getFeedsList().last() as BaseTextCard).feedid!!))
                if(dataSource.moreextra != null){
                    params["moreextra"] = dataSource.moreextra!!
                }
                YYHttpRequestUtils.postRequestForRspBody(
                    YYHttpRequestUtils.url_GetFeeds,
                    YYHttpRequestUtils.BASE_URL,params,
                    { body ->
                        val textCardList: TextCardList?
                        try {
                            val gson = GsonUtils.gsonInstance
                            textCardList = gson.fromJson(body?.string(), TextCardList::class.java) as TextCardList
                        }catch (e: Exception){
                            asyncUI{
                                YYToast.makeText(UIUtils.getContext(),"Sorry, 请重试",1000).show()
                                onLoadMoreFailed()
                            }
                            return@postRequestForRspBody
                        }
                        if (textCardList != null) {

                            // Paging tokens are saved even when the page is empty, so the next
                            // refresh or load-more sends the newest ones.
                            if (textCardList!!.refreshextra != null) {
                                dataSource.refreshextra = textCardList.refreshextra
                            }
                            if (textCardList.moreextra != null) {
                                dataSource.moreextra = textCardList.moreextra
                            }

                            if (textCardList!!.textcardlist.size > 0) {
                                // The append runs on the UI thread, so the list grows only on the
                                // thread that redraws it. The start index is the old size. For
                                // example, 20 stored cards plus 10 new ones gives a size of 30 and
                                // an update from 20.
                                asyncUI {
                                    FeedManager.appendFeedsList(textCardList.textcardlist)
                                    notifyDataChanged(FeedManager.getFeedsList().size - textCardList.textcardlist.size)
                                    onLoadMoreSuccess()
                                }
                            } else {
                                // An empty page ends paging, and no cards are added.
                                asyncUI {
                                    onNoMoreData()
                                }
                            }
                        }

                    },{ e, errString ->
                        asyncUI {
                            onLoadMoreFailed()
                            YYToast.makeText(UIUtils.getContext(),errString,1000)
                                .show()
                        }
                    }
                )


            }
        }

    }

    override fun onLoadMoreFailed() {
        super.onLoadMoreFailed()
    }

    override fun onLoadMoreSuccess() {
        super.onLoadMoreSuccess()
    }


    override fun getTitleContent(): String {
        // Uses the server-configured title when present, otherwise the app name.
        return CMDManager.getSharedInstance()
            .stringValueForCMD("CMD_HomePageTitle2", CMDManager.AppName())
    }

    override fun getRightIconDrawble(): Drawable? {
        return UIUtils.getResource().getDrawable(R.mipmap.icons8_time_machine_66_3x)
    }

    override fun onRightIconClick() {
        startActivity(Intent(activity,YYCrossActivity::class.java))
    }

    override fun onClickItem(textCard: BaseTextCard): Boolean {
        if(!super.onClickItem(textCard)){
            // indexOf gives -1 if the card is not in the feed list. The data source, with this
            // index, is handed to DetailTextCardActivity through IntentExtraManager under that
            // activity's name.
            dataSource.curIndex = FeedManager.getFeedsList().indexOf(textCard)
            IntentExtraManager.addExtra("DetailTextCardActivity", dataSource)
            startActivity(Intent(activity, DetailTextCardActivity::class.java))
        }
        // Always reports the click as handled, whether or not the parent class acted on it.
        return true
    }

    /**
     * Always reads from FeedManager rather than dataSource, and does nothing until the parent
     * class has created the adapter.
     */
    override fun notifyDataChanged(notifyStartIndex: Int) {
        if (cardListAdapter != null) {
            cardListAdapter!!.updateDataList(FeedManager.getFeedsList(),notifyStartIndex)
        }
    }

    override fun refreshSkin() {
        super.refreshSkin()
        slideHint?.refreshSkin()
    }

    private fun updateHint(){
        // An empty local cache forces a refresh. On first use it also shows a one-time slide hint,
        // whose flag is stored only when the user closes it.
        if(FeedManager.getLocalFeedsCount() <= 0){
            forceRefresh()

            if(!SPUtils.getInstance(ContextUtils.getAppContext())
                    .getBoolean("SPKEY_HomeSlideHint1",false) && slideHint == null){
                //提示次滑刷新
                slideHint = YYFloatHint(UIUtils.getContext())
                var arrowRightHint = UIUtils.getDrawable(R.mipmap.icon_slide_right_hint)
                // The arrow is tinted light gray only in day mode. In night mode it keeps its own
                // colors.
                if(!YanNightModeManager.isNight()){
                    arrowRightHint = YanNightModeManager.tintImage(arrowRightHint,UIUtils.getColor(R.color.sysLightGray))
                }
                slideHint?.showImageView(arrowRightHint,UIUtils.dip2Px(46),UIUtils.dip2Px(12))
                slideHint?.showInView(rootView!!,"从左往右划可刷新，查看每日推荐和你订阅的内容。")
                slideHint?.showImageSlideAni()
                slideHint?.setOnClose{
                    SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean(
                        "SPKEY_HomeSlideHint1",true)
                }
            }
        }else{
            // When local feeds exist, the parent class's hint area is hidden.
            hintWrapper?.visibility = View.GONE
        }
    }

    /**
     * Runs on the main thread, since forceRefresh drives UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveForceRefreshEvent(event:HomePageForceRefresh){
        forceRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedsCountEvent(feedsCountEvent:NewFeedsCountEvent){
        //当内存中存最新推送的Feeds时(Push)
        //首先判断是否在下拉刷新的冷却期间，不在的话自动刷新
        if(FeedManager.getNewFeedsCount() > 0){
            // A stored value of 0 means no time has been recorded. In that case this visit only
            // records the current hour and skips the refresh.
            val lastRefreshHour = SPUtils.getInstance(context).getInt("SPKey_LastFeedRefresh",0)
            val curHours = Date().time / 1000 / 60 / 60.0
            val refreshCooldownHours = CMDManager.getSharedInstance().integerValueForCMD("CMD_LFRT", 10)

            if(lastRefreshHour == 0){
                SPUtils.getInstance(context).putInt("SPKey_LastFeedRefresh",curHours.toInt())
            }else if(curHours - lastRefreshHour > refreshCooldownHours) {

                asyncUIDelay({
                    forceRefresh()
                },500L)

            }
        }
    }
}

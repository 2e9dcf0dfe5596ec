/*
 * Shows a pull-to-refresh list of text cards whose content, title, paging state and flags all live
 * in the inherited dataSource. onCreateView takes the layout built by the parent class, wires the
 * offline hint labels, the random button and optional scroll callbacks, then wraps the root for
 * swipe-back. Refresh and load-more are sent to background tasks that read either the local cache
 * or the network; isOfflineMode, set only by tapping the offline label, picks the local path for
 * the user's own card list. The right icon opens an action sheet whose items carry ACTag values,
 * which ListActionClickListener reads.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.YYSceneManager
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.Beans.musicScene_Book
import com.taltenia.GongMing.Beans.musicScene_Square
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.Find.ExploreFragment
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookActivity
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookDataSource
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookMode
import com.taltenia.GongMing.UI.Activity.TimeMachine.YYTimeCrossManager
import com.taltenia.GongMing.UI.Activity.fragments.CommonCardListFragment
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.sdk25.coroutines.onClick
import bramenix.kyle.library_third.context.ContextUtils

/*
文字卡片列表
* */

class TagTextCardListFragment:CommonCardListFragment() {
    val TAG="TagTextCardListFragment"
    /**
     * Must be true, together with the hot tag id, before onResume refreshes the list after a
     * personalization change.
     */
    var hasRefreshed = false

    /**
     * Tags tell the action sheet items apart in ListActionClickListener; each value must stay
     * unique.
     */
    val ACTag_JustOrigin = 0
    val ACTag_EditBook = 1
    val ACTag_DeleteBook = 2
    val ACTag_ViewBook = 3
    val ACTag_ListStyle = 4

    /**
     * Holds the retry and offline labels; only showRetryView changes its visibility.
     */
    private var offlineHintWrap: ViewGroup?=null
    private var retryLabel:TextView?=null
    private var offlineLabel:TextView?=null

    /**
     * Must be set before onCreateView runs, because the scroll listener is attached only if this
     * is non-null at that moment.
     */
    var onListScroll: ((RecyclerView, Int, Int, Int) -> Unit)? = null
    /**
     * Running sum of vertical scroll deltas since the listener was attached: scrolling down 120
     * then up 40 gives 80.
     */
    var scrollOffset = 0
    /**
     * Fires only when onListScroll was also set at view creation, since both share one listener.
     */
    var onListScrollStateChanged: ((RecyclerView, Int) -> Unit)? = null
    private var randomButton:Button? = null
    /**
     * Once true it stays true in this file, so every later refresh and load-more on the own card
     * list reads local data.
     */
    var isOfflineMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The ids looked up below must exist in the parent's layout; root is force-unwrapped
        // below, so a missing yy_home_fl_root crashes.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        val root = rootView?.findViewById<FrameLayout>(R.id.yy_home_fl_root)
        randomButton = rootView?.findViewById(R.id.yy_cross_random_button)
        offlineHintWrap = rootView?.findViewById(R.id.yy_retry_offline_wrap)
        retryLabel =rootView?.findViewById(R.id.yy_retryhint_retry)
        offlineLabel =rootView?.findViewById(R.id.yy_retryhint_offline)
        retryLabel?.setOnClickListener{ onTapRetry()}
        offlineLabel?.setOnClickListener{ onTapOfflineMode()}

        root?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))

        // The bottom margin equals the tab bar height so the last cards are not hidden behind the
        // tab bar; the cast assumes a FrameLayout parent.
        val mPtrFrameLayout_Vertical = root!!.findViewById<PtrFrameLayout>(R.id.store_house_ptr_frame)
        mPtrFrameLayout_Vertical.apply {
            this.layoutParams = (this.layoutParams as FrameLayout.LayoutParams).apply {
                bottomMargin = UIUtils.getTabBarHeight(rootView!!.context)
            }
        }

        // The flag is cleared first so that recreating the view does not refresh again; the 100 ms
        // delay lets the view attach before the frame refreshes.
        if (dataSource.autoRefresh){
            dataSource.autoRefresh = false
            asyncUIDelay({
                curPtrFrame()?.autoRefresh(true,300)
            },100)
        }

        // The button is wired only here; onTapRandomCross also bails unless the data source is a
        // cross list.
        if (dataSource.showRandomButton) {
            randomButton?.visibility = View.VISIBLE
            randomButton?.onClick {
                onTapRandomCross()
            }
        }

        if (onListScroll != null) {
            this.shortTextCardListView?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    scrollOffset += dy
                    onListScroll?.invoke(recyclerView, dx, dy, scrollOffset)
                }
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    onListScrollStateChanged?.invoke(recyclerView, newState)
                }
            })
        }

        // The swipe-back wrapper, not rootView, becomes the fragment's view, so callers see the
        // wrapper as the root.
        val rootView1 = attachToSwipeBack(rootView!!)
        rootView1.setEnableGesture(dataSource.enableFragmentBackGesture);
        return rootView1
    }

    override fun getLeftIconDrawable(): Drawable? {
        return context?.resources?.getDrawable(R.mipmap.arrow_left_60_gray)
    }

    override fun onLeftIconClick() {
        // With no fragments or just this one, there is nothing to pop, so back goes to the
        // activity.
        if (fragmentManager?.fragments == null || fragmentManager?.fragments!!.size <= 1) {
            activity?.onBackPressed()
            return
        }
        requireFragmentManager()?.fragments?.apply {
            if (this.size > 1) {
                fragmentManager?.popBackStack()
            } else {
                activity?.onBackPressed()
            }
        }
    }

    override fun onStart() {
        super.onStart()



    }

    override fun onResume() {
        super.onResume()
        // Inside ExploreFragment the square scene plays; elsewhere a user or book list sets the
        // book scene.
        if (parentFragment is ExploreFragment) {
            YYSceneManager.setMusicScene(musicScene_Square)
        } else {
            if ((dataSource?.user ?: null == null) && (dataSource?.book?: null != null)) {
                YYSceneManager.setMusicScene(musicScene_Book)
            }
            if ( dataSource?.user ?: null != null) {
                YYSceneManager.setMusicScene(musicScene_Book)
            }
        }

        //如果是发现界面的风格调整页面，则在返回后刷新发现界面
        if (AppConst.NeedRefreshExploreAfterPersonalizedChange) {
            // The global flag is cleared only after the delayed refresh runs, so it stays set if
            // this fragment is not the hot tag list.
            if (dataSource.yanTag?.tagid == YanTag.TagId_Hot && hasRefreshed) {
                asyncUIDelay({
                    forceRefresh()
                    AppConst.NeedRefreshExploreAfterPersonalizedChange = false
                }, 200)
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }


    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Returns early if called before the list view exists; a 56.7 inset becomes 56 px of top
     * padding.
     */
    fun setTopInset(inset:Float){
        if (shortTextCardListView == null) {
            return
        }
        shortTextCardListView?.apply {
            this.setPadding(this.paddingLeft,inset.toInt(),
                this.paddingRight,this.paddingBottom)
        }
        shortTextCardListView?.requestLayout()
        (shortTextCardListView?.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(0,0)
        // Moves the refresh header down by the same inset so the pull indicator is not covered.
        this.mPtrFrameLayout_Vertical?.headerView!!.y = inset
    }

    override fun onRefresh(frame: PtrFrameLayout?) {
        // The cache is used only for the user's own list; other lists always go to the network
        // even offline.
        if (isOfflineMode && dataSource.isMyCardList) {
            asyncDispatch(RefreshFromLocalTask(this, frame))
            return
        }
        asyncDispatch(RefreshHttpRequest(this, frame))
    }

    override fun onLoadMore() {
        // An empty list gives no cursor to page from, and this check also keeps last() below from
        // throwing.
        if ((cardListAdapter?.itemCount ?: 0) == 0) {
            return
        }
        Log.v(TAG,"onLoadMore: ${dataSource.textCardList.last()?.feedid}" )
        if (isOfflineMode && dataSource.isMyCardList && dataSource.textCardList.size > 0) {
            asyncDispatch(LoadMoreFromLocal(this))
            return
        }
        asyncDispatch(LoadMoreFromNetwork(this))
    }

    override fun onLoadMoreFailed() {
        super.onLoadMoreFailed()
    }

    override fun onLoadMoreSuccess() {
        super.onLoadMoreSuccess()
    }

    fun showRetryView(show:Boolean) {
        // The server flag defaults to 1; a value of 0 or below leaves the hint untouched in both
        // directions.
        if (CMDManager.getSharedInstance().integerValueForCMD("CMD_UseOfflineMode", 1) <= 0) return
        if (show) {
            offlineHintWrap?.visibility = View.VISIBLE
        } else {
            offlineHintWrap?.visibility = View.GONE
        }
    }

    //UI交互和数据
    private fun onTapRetry() {
        showRetryView(false)
        // The hint is hidden first, then the refresh starts 200 ms later.
        asyncUIDelay({
            forceRefresh()
        },200)
    }

    private fun onTapOfflineMode() {
        // Set before the delayed onRefresh so that call takes the local-cache branch.
        isOfflineMode = true
        showRetryView(false)
        asyncUIDelay({
            onRefresh(curPtrFrame())
        },200)
        // The explanation alert appears once per install; the saved preference suppresses it after
        // that.
        if (SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("HSH_OfflineMode",false) == false) {
            YYAlertView(UIUtils.getContext())
                .showInView(UIUtils.getGlobalWindow(),"离线模式", "离线模式下，将显示本机缓存的图文。","知道了",null)
            SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("HSH_OfflineMode",true)
        }
    }

    override fun getTitleContent(): String? {
        return dataSource.title
    }

    override fun onClickItem(textCard: BaseTextCard): Boolean {
        // The parent gets the first chance; if it does not handle the click, the whole dataSource
        // goes to the detail page with curIndex at the tapped card.
        if (super.onClickItem(textCard) == false) {
            dataSource.curIndex = dataSource.textCardList.indexOf(textCard)

            IntentExtraManager.addExtra("DetailTextCardActivity", dataSource)
            startActivity(Intent(activity as Context, DetailTextCardActivity::class.java))
        }
        // Always reports the click as handled.
        return true
    }

    override fun getRightIconDrawble(): Drawable? {
        // No menu when the server is marked broken or when the list has neither a book nor a user,
        // which also keeps onRightIconClick from showing.
        if (AppConst.YanServerIsBroken) {
            return null
        }
        val book = dataSource.book
        val user = dataSource.user

        if (book == null && user == null) {
            return null
        }
        return context?.resources?.getDrawable(R.mipmap.vmore_22_gray_3x)
    }

    override fun onRightIconClick(){
        val actionSheetList = ArrayList<YYActionSheetItem>();

        val item_ListStyle = YYActionSheetItem().apply{
            this.setTitle(if (dataSource.listStyle == getTagListStyle_Horizontal()) "纵向列表" else "横向列表")
            this.setTag(ACTag_ListStyle)
        }

        // Own books get the filter, edit and delete items; other lists get the filter plus, when a
        // book exists, a view-info item.
        if (this.dataSource?.book != null && this.dataSource?.book?.isMyBook() == true) {
            val item_JustOrigin = YYActionSheetItem().apply{
                this.setTitle(if (dataSource.isJustOrigin) "查看全部卡片" else "仅看自创卡片")
                this.setTag(ACTag_JustOrigin)
            }

            val item_Edit = YYActionSheetItem().apply{
                this.setTitle("编辑文集")
                this.setTag(ACTag_EditBook)
                this.setWithTopMargin(true)
            }
            val item_Delete = YYActionSheetItem().apply{
                this.setTitle("删除文集")
                this.setTextColor(Color.RED)
                this.setTag(ACTag_DeleteBook)
            }
            actionSheetList.addAll(arrayListOf(item_JustOrigin,item_Edit,item_Delete))
        } else {
            val item_JustOrigin = YYActionSheetItem().apply{
                this.setTitle(if (dataSource.isJustOrigin) "查看全部卡片" else "仅看自创卡片")
                this.setTag(ACTag_JustOrigin)
            }
            actionSheetList.add(item_JustOrigin)
            if (this.dataSource?.book != null) {
                val item_ViewBook = YYActionSheetItem().apply{
                    this.setTitle("查看文集信息")
                    this.setTag(ACTag_ViewBook)
                    this.setWithTopMargin(true)
                }
                actionSheetList.add(item_ViewBook)
            }
        }

        YYActionSheet(UIUtils.getContext(), actionSheetList).apply {
            // The listener reads each item's ACTag to choose the action.
            this.setOnClickActionSheetItem(ListActionClickListener(this@TagTextCardListFragment))
            this.showInView(UIUtils.getGlobalWindow(this@TagTextCardListFragment.rootView))
        }
    }

    fun openCurrentBookView() {
        val newBookDataSource = NewBookDataSource()
        newBookDataSource.book = dataSource.book
        // VIEW mode opens the book read-only, unlike editing.
        newBookDataSource.mode = NewBookMode.VIEW

        openBookViewWithDataSource(newBookDataSource)
    }

    fun openBookViewWithDataSource(bookDataSource:NewBookDataSource) {
        // The data source is stored under the activity's name before starting it, so
        // NewBookActivity can read it on creation.
        IntentExtraManager.addExtra("NewBookActivity", bookDataSource)
        startActivity(Intent(activity as Context, NewBookActivity::class.java))
    }

    fun doDeleteCurrentBook() {
        // The loading indicator shows before the request starts.
        showDotloading(true)
        asyncDispatch(DeleteBookRequest(this))
    }



    fun onTapRandomCross() {
        val mPtrFrameLayout_Horizontal: PtrFrameLayout? = this.mPtrFrameLayout_Horizontal
        // Ignores taps while either frame is refreshing, so two random jumps cannot overlap.
        if (mPtrFrameLayout_Horizontal != null && mPtrFrameLayout_Horizontal.isRefreshing) {
            Log.d(TAG, "is refreshing");
            return;
        }

        val mPtrFrameLayout_Vertical = this.mPtrFrameLayout_Vertical;
        if (null != mPtrFrameLayout_Vertical && mPtrFrameLayout_Vertical.isRefreshing) {
            Log.d(TAG, "is refreshing");
            return;
        }

        if (!dataSource.isCross) {
            return
        }

        // The random date is drawn from YYTimeCrossManager.startDate onward.
        val date = DateTimeUtils.randomDate(YYTimeCrossManager.startDate)

        dataSource.crossDate = date
        // Clearing the cards and both paging cursors makes the next refresh load the new date from
        // scratch, not append to old results.
        dataSource.textCardList.clear()
        dataSource.refreshextra = null
        dataSource.moreextra = null
        cardListAdapter?.notifyDataSetChanged()

        forceRefresh()

        // History stores the day before the drawn date, as returned by preDay.
        val realDate = DateTimeUtils.preDay(date)
        YYTimeCrossManager.addHistory(realDate)
        MobclickAgent.onEvent(ContextUtils.getAppContext(), "RandomCross2");
    }
}

/*
 * Shows a notice list in a RecyclerView with pull-to-refresh and scroll-triggered paging,
 * configured by a NoticeFragmentDataSource that onCreateView reads, so it has to be set before the
 * view is created. The data source's listType picks either NoticeManager's full notice list or its
 * comment-only list, and the adapter shares that same data source. A pull calls onRefresh, which
 * dispatches a RefreshTask. Reaching the last row calls tryLoadMore, which checks the adapter's
 * isLoadingMore and noMoreData flags before dispatching a LoadMoreTask. The response callbacks
 * report back through onLoadMoreSuccess, onLoadMoreFailed and onNoMoreData.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.GotNewNoticeEvent
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.Notice
import com.taltenia.GongMing.Beans.NoticeManager
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterActivity
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrUIHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.header.StoreHouseHeader
import com.taltenia.GongMing.UI.Component.PtrRefresh.indicator.PtrIndicator
import com.taltenia.GongMing.UI.Component.SwipeBackFragment.SwipeBackLayout
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.taltenia.GongMing.push.YYPushHandler

import org.greenrobot.eventbus.EventBus

open class NoticeFragment :  YYTitleFragment()
{
    var rootView : ViewGroup? = null

    var recyclerView: RecyclerView? = null
    var ptrFrameLayout: PtrFrameLayout? = null
    var layoutManager : LinearLayoutManager? = null
    var adapter : NoticeListAdapter? = null

    /**
     * Read throughout onCreateView for the list type, title, refresh and gesture options, and
     * handed to the adapter; the response callbacks also read its listType.
     */
    var dataSource : NoticeFragmentDataSource? = null

    var hintTextView : TextView? = null

    /**
     * Created on each long press; deleteNotice dismisses it.
     */
    var popupWindow : ListPopupWindow? = null
    /**
     * The notice last long-pressed; deleteNotice removes this one.
     */
    var selectedNotice : Notice? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        rootView = inflater.inflate(R.layout.fragment_notice, container, false) as ViewGroup

        // Any list type other than Notice gets a back button, and so does a missing data source.
        if(dataSource?.listType != NoticeListType.Notice )
        {
            // back button for second level activity
            setAddBackButton(true)
        }

        // Without a title view, the refresh frame's top margin is set to 0; otherwise the title is
        // added to the root.
        if(dataSource?.hideTitleView == true)
        {
            val pullToRefreshView = rootView?.findViewById(R.id.store_house_ptr_frame) as PtrFrameLayout?
            pullToRefreshView?.also {

                val lp = it.layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = 0

                it.layoutParams = lp
            }
        }
        else
        {
            addTitleViewToRoot(rootView!!)
        }


        hintTextView = rootView?.findViewById(R.id.yy_notice_hint) as TextView?

        if(!CMDManager.showComment())
        {
            hintTextView?.text = "收藏、同感等消息\n将出现在这里\n（下拉可刷新）";
        }


        recyclerView = rootView?.findViewById(R.id.noti_recyclerview) as RecyclerView?
        ptrFrameLayout = (rootView?.findViewById(R.id.store_house_ptr_frame) as PtrFrameLayout?)!!

        layoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = layoutManager

        // Loads more when the scroll state changes while the final adapter row is visible. With 21
        // rows, a last visible position of 20 calls tryLoadMore. Lists of 2 rows or fewer never
        // page from scrolling.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val totalItemCount : Int = recyclerView.adapter!!.itemCount
                if(totalItemCount <= 2) {
                    return
                }

                val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition()
                val visibleItemCount: Int = layoutManager?.childCount!!
                if (lastVisibleItemPosition != null && lastVisibleItemPosition == totalItemCount - 1 && visibleItemCount > 0) {
                    if(adapter?.isLoadingMore == false) {
                        tryLoadMore()
                    }
                }
            }

        })

        // Runs before the adapter exists, so only the background and the refresh frame are
        // restyled here.
        refreshSkin()

        adapter = NoticeListAdapter()
        // The adapter and the fragment share one data source, so edits to noticeList appear after
        // a notify call.
        adapter?.dataSource = dataSource


        if(dataSource?.listType == NoticeListType.Notice) {
            dataSource?.noticeList = NoticeManager.getNoticeList()

            // A cached full list of 1 to 19 notices is treated as complete, so paging is turned
            // off. An empty list shows the hint instead and leaves paging on.
            if(NoticeManager.getNoticeList().size > 0 && NoticeManager.getNoticeList().size < 20)
            {
                onNoMoreData()
            }

            if(NoticeManager.getNoticeList().size == 0)
            {
                hintTextView?.visibility = View.VISIBLE
            }
        }

        if(dataSource?.listType == NoticeListType.JustNotice) {
            dataSource?.noticeList = NoticeManager.getCommentNoticeList()
        }

        // Click handlers are set before the adapter is attached; subclasses can override
        // initAdapterActions.
        initAdapterActions()

        recyclerView?.adapter = adapter
        ptrFrameLayout?.attachToRecyclerView(recyclerView)

        // header
        val header = StoreHouseHeader(context)
        header.setPadding(0, UIUtils.dip2Px(10), 0, 0)
        header.initWithStringArray(R.array.pullRefreshRect)

        ptrFrameLayout?.durationToCloseHeader = 3000
        ptrFrameLayout?.headerView = header
        ptrFrameLayout?.addPtrUIHandler(header)
        // Every hook in this handler is empty; the header registered above handles the visuals.
        ptrFrameLayout?.addPtrUIHandler(object: PtrUIHandler{
            override fun onUIReset(frame: PtrFrameLayout) {
            }

            override fun onUIRefreshPrepare(frame: PtrFrameLayout) {
            }

            override fun onUIPositionChange(frame: PtrFrameLayout, isUnderTouch: Boolean, status: Byte, ptrIndicator: PtrIndicator) {
            }

            override fun onUIRefreshBegin(frame: PtrFrameLayout) {
            }

            override fun onUIRefreshComplete(frame: PtrFrameLayout) {
            }
        })
        ptrFrameLayout?.setPtrHandler(object : PtrHandler {
            // Pull-to-refresh is allowed at any scroll position, and each pull runs onRefresh.
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {

                return true
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {

                onRefresh()
            }
        })

        // The flag is cleared first so a recreated view does not auto-refresh again; the pull
        // starts after a delay of 100.
        if(dataSource?.autoRefresh == true) // auto refresh
        {
           dataSource?.autoRefresh = false

            asyncUIDelay({
                ptrFrameLayout?.autoRefresh(true, 300)
            }, 100)
        }

        // Only the full notice list gets long-press deletion. A press stores the notice and opens
        // a modal popup with one entry, which calls deleteNotice.
        if(dataSource?.listType == NoticeListType.Notice)
        {
            // 长按
            adapter?.onLongPressItem = setOnLongPressItem@{notice : Notice?, view : View? ->
                if(notice == null || view == null)
                    return@setOnLongPressItem

                selectedNotice = notice

                popupWindow = ListPopupWindow(UIUtils.getContext())

                popupWindow?.anchorView = view
                val listItems = arrayOf("删除该通知")
                val adapter = ArrayAdapter<String>(
                    UIUtils.getContext(),
                    if(YanNightModeManager.isNight()) R.layout.ui_popup_itemview_night else R.layout.ui_popup_itemview, listItems )
                popupWindow?.setAdapter(adapter)
                popupWindow?.width = UIUtils.dip2Px(140)
                popupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                popupWindow?.isModal = true

                // The offset is (screenWidth - width) / 2, so a 1080 px screen with a 420 px popup
                // gives 330.
                popupWindow?.horizontalOffset = (UIUtils.screenWidth - popupWindow!!.width) / 2
                popupWindow?.verticalOffset = UIUtils.dip2Px(-10)

                popupWindow?.setOnItemClickListener { parent, view, position, id ->

                    if(position == 0) {
                        deleteNotice()
                    }
                }

                popupWindow?.show()
            }
        }

        (attachToSwipeBack(rootView) as SwipeBackLayout).also {
            // The view returned is the swipe-back wrapper around rootView; the back gesture is
            // enabled only when enableFragmentBackGesture is true.
            it.setEnableGesture(dataSource?.enableFragmentBackGesture == true)
            return it
        }
    }

    /**
     * Sends a remove request for selectedNotice. On success it drops the notice from the data
     * source list, redraws, and deletes it from local storage; on error it toasts errString.
     */
    fun deleteNotice()
    {
        popupWindow?.dismiss()

        // Captured now so the success callback removes this notice even if another long press
        // changes selectedNotice in the meantime.
        val notice = selectedNotice
        if(selectedNotice?.notiid == null)
            return

        YYHttpRequestUtils.postRequestForRspBody(
            YYHttpRequestUtils.url_RemoveNotice, YYHttpRequestUtils.BASE_URL,
            hashMapOf("notiid" to selectedNotice?.notiid),
            {_  ->
                asyncUI{
                    if (notice != null) {

                        if (this.dataSource?.noticeList != null) {
                            this.dataSource?.noticeList?.remove(notice)
                            adapter?.notifyDataSetChanged()

                            // A notiid that toLong cannot parse throws here and is ignored, so the
                            // notice stays removed from the screen.
                            try {
                                NoticeManager.deleteNoticeInlocal(arrayListOf(notice.notiid!!.toLong()))
                            }
                            catch (e : Exception)
                            {
                            }
                        }
                    }
                }
            },
            {_,  errString : String ->
                asyncUI{
                    YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                }
            }
        )
    }

    /**
     * Reapplies the background color, redraws the rows and restyles the refresh frame; each step
     * is skipped while its view is null.
     */
    override fun refreshSkin() {
        super.refreshSkin()

        rootView?.setBackgroundColor(UIUtils.getColor(R.color.basicWhite))
        adapter?.notifyDataSetChanged()

        ptrFrameLayout?.refreshSkin()
    }

    override fun onResume() {
        super.onResume()

        if(dataSource?.listType == NoticeListType.Notice) {

            // Only the full list asks for the new-notice count, and the count reaches the push
            // handler only while comments are shown.
            NoticeManager.doRequestNewNotiCountWithCompletion({count ->
                if(CMDManager.showComment()) {
                    YYPushHandler.updateNewNoticeCount(count)
                }
            })
        }
    }

    /**
     * Wires adapter clicks to screens. An avatar opens the user center, a book opens an
     * auto-refreshing tag card list, and a text card opens either a topic or a one-card detail
     * list. Each passes its data through IntentExtraManager, keyed by the target activity's name.
     */
    open fun initAdapterActions()
    {
        adapter?.onClickAvatar = {user: User? ->

            if(user != null)
            {
                IntentExtraManager.addExtra("UserCenterActivity", user)
                val intent = Intent(this.activity, UserCenterActivity::class.java)
                this.startActivity(intent);
            }
        }

        adapter?.onClickBook = { book: Book? ->

            if(book != null)
            {
                val ds = TagTextCardListDataSource()
                ds.book = book
                ds.autoRefresh = true
                ds.isInMyBook = false
                IntentExtraManager.addExtra("TagTextCardListActivity", ds)

                val intent = Intent(this.activity, TagTextCardListActivity::class.java)
                this.startActivity(intent);
            }
        }

        // A null card, or one whose textcardid is 0 or less, is ignored; a card with a null id
        // still opens.
        adapter?.onClickTextCard = setOnClickTextCard@{textcard : BaseTextCard? ->

            if(textcard == null || (textcard?.textcardid != null && textcard?.textcardid?.toInt()!! <= 0))
                return@setOnClickTextCard

            if(textcard?.isTopicCard() == true) {

                YYOpenApi.openTopic(textcard, this@NoticeFragment)
            }
            else {

                textcard?.also {

                    var ds = TagTextCardListDataSource()
                    ds.autoRefresh = true
                    ds.textCardList = arrayListOf(it)

                    IntentExtraManager.addExtra("DetailTextCardActivity", ds)
                    val intent = Intent(this.activity, DetailTextCardActivity::class.java)
                    this.startActivity(intent);
                }
            }
        }
    }

    /**
     * Scrolls to the top, then starts the same delayed automatic pull used on first display.
     */
    fun forceRefresh()
    {
        scrollToPosition(0)

        asyncUIDelay({
            ptrFrameLayout?.autoRefresh(true, 300)
        }, 100)
    }

    fun scrollToPosition(position: Int)
    {
        recyclerView?.scrollToPosition(position)
    }

    /**
     * Resets the new-notice count to 0 and posts that count, then requests notices newer than the
     * first loaded one. The anid parameter carries that notice's notiid, and cmt=1 limits the
     * request to comments. noticeList must be non-null here.
     */
    open fun onRefresh()
    {
        NoticeManager.setNewNoticeZero()
        EventBus.getDefault().post(GotNewNoticeEvent(0))

        var firstNotiid : String? = null
        val listsize : Int = dataSource?.noticeList?.size!!
        if(listsize > 0)
        {
            firstNotiid = dataSource?.noticeList?.first()?.notiid
        }

        val params = HashMap<String, String>()
        if(firstNotiid != null)
            params["anid"] = firstNotiid!!

        if(dataSource?.listType == NoticeListType.JustNotice)
            params["cmt"] = "1"

        var task : RefreshTask = RefreshTask(this, params)
        asyncDispatch(task)
    }

    /**
     * noMoreData stops paging for good. isLoadingMore is set before onLoadMore so repeated scroll
     * events send only one request, and onLoadMoreSuccess or onLoadMoreFailed clears it.
     */
    open fun tryLoadMore()
    {
        adapter!!.also{
            if(it.noMoreData)
            {
                return
            }

            if(it.isLoadingMore)
            {
                return
            }
            else
            {
                it.isLoadingMore = true
                onLoadMore()
            }
        }
    }

    /**
     * Pages backward from the last loaded notice, whose notiid goes into bnid; last() needs a
     * non-empty noticeList.
     */
    open fun onLoadMore()
    {
        val bnid : String? = dataSource?.noticeList?.last()?.notiid

        val params = HashMap<String, String>()
        if(bnid != null) {
            params["bnid"] = bnid
        }

        if(dataSource?.listType == NoticeListType.JustNotice)
            params["cmt"] = "1"

        asyncDispatch(LoadMoreTask(this, params))
    }

    fun onLoadMoreFailed()
    {
        adapter!!.isLoadingMore = false
    }

    fun onLoadMoreSuccess()
    {
        adapter!!.isLoadingMore = false
    }

    fun onNoMoreData()
    {
        adapter!!.noMoreData = true
    }

    /**
     * listType decides the title for Notice and JustNotice; other types use dataSource.title, or
     * an empty string when it is null.
     */
    override fun getTitleContent(): String {

        when(dataSource?.listType) {

            NoticeListType.Notice -> return "消息"
            NoticeListType.JustNotice -> return "评论消息"
            else -> {}
        }


        if(dataSource?.title != null) {
            return dataSource?.title!!
        }

        return ""
    }

    /**
     * The right-hand text appears only on the full list, and only while comments are shown.
     */
    override fun getRightTextViewContent(): String {

        if(!CMDManager.showComment()) {
            return ""
        }

        when(dataSource?.listType) {

            NoticeListType.Notice -> return "只看评论"
            else -> {}
        }

        return ""
    }

    //reset titleView的右边图标 点击事件
    override fun onRightIconClick() {

        // Opens another NoticeActivity on the comment-only list, set to refresh automatically when
        // shown.
        var src = NoticeFragmentDataSource().also {

            it.listType = NoticeListType.JustNotice
            it.autoRefresh = true
        }
        IntentExtraManager.addExtra("NoticeActivity", src)

        val intent = Intent(this.activity, NoticeActivity::class.java)
        this.startActivity(intent)
    }
}

/*
 * Shows a two-column staggered grid of text cards loaded over HTTP, with pull-to-refresh and
 * load-more when scrolling stops at the end of the list. onCreateView wires the refresh frame, the
 * grid, its spacing and its scroll listener. A pull calls onRefresh, which replaces the list, and
 * a scroll stop at the end calls tryLoadMore and then onLoadMore, which appends. Both paths share
 * state in dataSource: the card list, the extra values, and the isLoadingMore and noMoreData
 * flags, which the adapter also mirrors.
 */
package com.taltenia.GongMing.UI.Activity.Find

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.header.StoreHouseHeader
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils

import bramenix.kyle.library_third.gson.GsonUtils

//瀑布流
open class YanProductFragment : YYTitleFragment() {

    //下拉刷新
    var mPtrFrameLayout: PtrFrameLayout? = null
    /**
     * Holds the inner yy_home_fl_root layout, not the inflated root; refreshSkin repaints its
     * background.
     */
    var rootView: ViewGroup? = null
    var shortTextCardListView : RecyclerView? = null

    /**
     * Supplies the title, URL, request params, loaded cards and loading flags; onCreateView reads
     * hideTitleView, autoRefresh and enableFragmentBackGesture, so they must be set before the
     * view is created.
     */
    var dataSource: TagTextCardListDataSource = TagTextCardListDataSource()
    //数据列表 adapter
    var cardListAdapter: YanProductListAdapter? = YanProductListAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{

        val rootLayout = inflater.inflate(R.layout.fragment_product,container,false) as FrameLayout
        val homeView = rootLayout.findViewById<FrameLayout>(R.id.yy_home_fl_root)
        rootView = homeView

        // The title bar is added only when it is not hidden, and the top margin set further down
        // follows the same flag.
        if (!dataSource.hideTitleView) {
            addTitleViewToRoot(rootLayout)
        }

        //根布局背景
        homeView?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))


        //下拉刷新 加载更多
        mPtrFrameLayout = rootLayout.findViewById<PtrFrameLayout>(R.id.vertical_store_house_ptr_frame)
        shortTextCardListView = rootLayout.findViewById<RecyclerView>(R.id.shortTextCardListView)
        // margin top 给标题栏留出空间
        val layoutParams = mPtrFrameLayout?.layoutParams as FrameLayout.LayoutParams
        // With a title bar the refresh frame is pushed down by nav_height so the list starts below
        // the bar; without one it starts at the top.
        if (dataSource.hideTitleView) {
            layoutParams.topMargin = 0
        } else {
            layoutParams.topMargin = UIUtils.getDimentionInPixel(R.dimen.nav_height)
        }
        mPtrFrameLayout?.layoutParams = layoutParams
        mPtrFrameLayout?.attachToRecyclerView(shortTextCardListView)
        // checkCanDoRefresh returns true, so this handler puts no condition of its own on starting
        // a refresh; any pull that the frame accepts runs onRefresh.
        mPtrFrameLayout?.setPtrHandler(object : PtrHandler{
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                onRefresh()
            }
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean{
                return true
            }
        })
        // The header's shape comes from the pullRefreshRect array, and it is also added as a UI
        // handler so it follows the pull progress; the header closes over 2000 ms.
        val storeHouseHeader = StoreHouseHeader(context)
        storeHouseHeader.setPadding(0, UIUtils.dip2Px(10), 0, 0)
        storeHouseHeader.initWithStringArray(R.array.pullRefreshRect)
        mPtrFrameLayout?.setDurationToCloseHeader(2000)
        mPtrFrameLayout?.setHeaderView(storeHouseHeader, true)
        mPtrFrameLayout?.addPtrUIHandler(storeHouseHeader)

        // The bottom padding of tabbar_height, with clipToPadding false, lets the last cards
        // scroll clear of the tab bar instead of being hidden under it.
        shortTextCardListView?.setHasFixedSize(false)
        // padding 底tab bar栏遮挡
        shortTextCardListView?.setPadding(0, 0, 0, UIUtils.getResource().getDimensionPixelSize(R.dimen.tabbar_height))
        shortTextCardListView?.setClipToPadding(false)
        shortTextCardListView?.setClipChildren(true)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns to close
        // gaps.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        shortTextCardListView?.layoutManager = layoutManager
        //两列的间距
        val decoration = object : RecyclerView.ItemDecoration() {
            // Every item gets a bottom gap, and positions 0 and 1 also get a top gap. With a gap
            // of 10, the left column gets left 10 and right 5, and the right column gets left 5
            // and right 10, so the space between columns (5+5) equals the outer edges. A null span
            // index takes the right-column branch.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams?
                val column = params?.spanIndex
                val position = parent.getChildAdapterPosition(view)
                // 设置 Item 底部间距
                outRect.bottom = yanProductListGap
                if (position == 0 || position == 1) {
                    outRect.top = yanProductListGap
                } else {
                    outRect.top = 0
                }
                // 设置 Item 左右间距
                if (column != null && column % 2 == 0) {
                    outRect.left = yanProductListGap
                    outRect.right = yanProductListGap / 2
                } else {
                    outRect.left = yanProductListGap / 2
                    outRect.right = yanProductListGap
                }
            }
        }
        shortTextCardListView?.addItemDecoration(decoration)

        //监听当前recyclerview停止时去加载更多
        shortTextCardListView?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            // Load-more is checked only when the scroll state changes, not on every scroll offset,
            // and only once the list holds more than 10 items. For example, with 20 items and last
            // visible positions [19, 17], column 0 has reached item 19, so tryLoadMore runs if no
            // load is in progress.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (recyclerView.adapter != null) {
                    val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
                    val itemCount = recyclerView.adapter!!.itemCount
                    //添加count 判断，开始加载更多的时间条数 > 10
                    if (itemCount > 10) {
                        val lastPositions = layoutManager.findLastVisibleItemPositions(null)
                        // 可见范围内的列表项条数
                        val visibleCount = layoutManager.childCount
                        //判断瀑布流，有两列
                        if (lastPositions.size != 2) {
                            return
                        }
                        //任一列滑到最后一项
                        if (lastPositions[0] == itemCount - 1 || lastPositions[1] == itemCount - 1) {
                            if (visibleCount > 0 && !dataSource.isLoadingMore) {
                                tryLoadMore()
                            }
                        }
                    }
                }
            }
        })

        // Opens the clicked card's jumpurl; a card with no URL does nothing.
        cardListAdapter?.onClickCell = {cell ->
            cell?.jumpurl?.let {
                YYOpenApi.openWebPage(it)
            }
        }
        //设置adapter
        shortTextCardListView?.setAdapter(cardListAdapter)

        // autoRefresh is cleared before forceRefresh, so the auto refresh runs once and not on
        // every later view creation.
        if (dataSource!!.autoRefresh) {
            dataSource!!.autoRefresh = false
            forceRefresh()
        }

        //滑动返回控制
        val bindFragmentView = attachToSwipeBack(rootLayout)
        bindFragmentView.setEnableGesture(dataSource.enableFragmentBackGesture)
        return bindFragmentView
    }
    /**
     * An empty title is returned when the title bar is hidden.
     */
    override fun getTitleContent(): String {
        if (dataSource.hideTitleView) {
            return ""
        }
        return dataSource.title
    }

    override fun getLeftIconDrawable(): Drawable? {
        return context!!.resources.getDrawable(R.mipmap.arrow_left_60_gray)
    }
    /**
     * Pops the back stack when the manager holds more than one fragment; otherwise it hands off to
     * the activity's back handling.
     */
    override fun onLeftIconClick() {
        val fm = fragmentManager
        if (fm != null && fm.fragments != null && fm.fragments.size > 1) {
            fragmentManager?.popBackStack()
        } else {
            activity?.onBackPressed()
        }
    }

    /**
     * Rebinding every cell and repainting the background applies the current skin colors to views
     * that already exist.
     */
    override fun refreshSkin() {
        super.refreshSkin()
        cardListAdapter?.notifyDataSetChanged()
        rootView?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))
    }

    /**
     * Scrolls to the top first, then asks the frame to auto-refresh after a 100 ms delay on the UI
     * thread; the refresh itself arrives through the PtrHandler.
     */
    fun forceRefresh() {
        scrollToPosition(0)
        asyncUIDelay({ mPtrFrameLayout?.autoRefresh(true, 300) }, 100)
    }
    fun scrollToPosition(position: Int) {
        shortTextCardListView?.scrollToPosition(position)
        shortTextCardListView?.smoothScrollBy(0, 1)
    }
    /**
     * The request is started through asyncDispatch. The extra values are updated inside the
     * callback, and the list changes run through asyncUI. Every exit path calls refreshComplete so
     * the header closes. isLoadingMore is not touched here.
     */
    fun onRefresh() {
        asyncDispatch({
            YYHttpRequestUtils.getRequestForRspBody(dataSource.httpURL, YYHttpRequestUtils.BASE_URL,
                    dataSource.refreshHttpParams, { responseBody ->
                //结果回调
                val cardList = try {
                    // Parse errors are caught by the catch block. A null body gives a null string,
                    // so the non-null cast throws and also lands in the catch.
                    GsonUtils.getGsonInstance().fromJson(responseBody?.string(), TextCardList::class.java) as TextCardList
                } catch (e: Exception) {
                    asyncUI {
                        YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                        mPtrFrameLayout?.refreshComplete()
                    }
                    // This returns from the response lambda only, leaving the list as it was.
                    return@getRequestForRspBody
                }

                if (cardList != null) {
                    // refreshextra and moreextra are overwritten only when the response carries
                    // them, otherwise the previous values stay.
                    if (cardList.refreshextra != null) {
                        dataSource.refreshextra = cardList.refreshextra
                    }
                    if (cardList.moreextra != null) {
                        dataSource.moreextra = cardList.moreextra
                    }
                }
                asyncUI {
                    // A refresh replaces the whole list.
                    dataSource.textCardList.clear()
                    dataSource.textCardList.addAll(cardList.textcardlist)
                    // A page shorter than 20 marks the end: 15 cards calls onNoMoreData, while 20
                    // cards clears noMoreData in both dataSource and the adapter so load-more can
                    // run again.
                    if (cardList.textcardlist.size < 20) {
                        onNoMoreData()
                    } else {
                        dataSource.noMoreData = false
                        cardListAdapter?.noMoreData = false
                    }
                    notifyDataChanged(0)
                    mPtrFrameLayout?.refreshComplete()
                }
            }
            ) { _, errString ->
                asyncUI {
                    mPtrFrameLayout?.refreshComplete()
                    YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                }
            }
        })

    }
    /**
     * isLoadingMore is set before the request so later scroll stops are skipped until
     * onLoadMoreSuccess or onLoadMoreFailed clears it.
     */
    fun tryLoadMore() {
        LogUtils.i("瀑布流tryloadmore")
        if (!dataSource.noMoreData && !dataSource.isLoadingMore) {
            dataSource.isLoadingMore = true
            onLoadMore()
        }
    }

    /**
     * Load-more runs only when the adapter already shows items. Parsed pages update moreextra when
     * present and append cards on the UI thread.
     */
    fun onLoadMore() {
        //itemCount 大于0开始加
        if (cardListAdapter != null && cardListAdapter!!.itemCount > 0) {
            YYHttpRequestUtils.getRequestForRspBody(dataSource.httpURL, YYHttpRequestUtils.BASE_URL,
                    dataSource.loadMoreHttpParams,{responseBody ->
                //结果回调
                val cardList = try {
                    GsonUtils.getGsonInstance().fromJson(responseBody?.string(), TextCardList::class.java) as TextCardList
                } catch (e: Exception) {
                    asyncUI {
                        YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                        onLoadMoreFailed()
                    }
                    return@getRequestForRspBody
                }
                if (cardList != null) {
                    if (cardList.moreextra != null) {
                        dataSource.moreextra = cardList.moreextra
                    }
                    if (cardList.textcardlist.isNotEmpty()) {
                        asyncUI {
                            dataSource.textCardList.addAll(cardList.textcardlist)
                            // The notify start is the first new index: after appending 20 cards to
                            // make 40, the adapter is updated from index 20.
                            notifyDataChanged(dataSource.textCardList.size - cardList.textcardlist.size)
                            onLoadMoreSuccess()
                        }
                    } else {
                        // An empty page means the end of the data; onNoMoreData is called instead
                        // of appending.
                        asyncUI {
                            onNoMoreData()
                        }
                    }
                }
            }
            ) { _, errString ->
                asyncUI {
                    onLoadMoreFailed()
                    YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                }
            }
        }
    }

    /**
     * Sets the flag in both the dataSource and the adapter, then redraws only the adapter's last
     * item so it can reflect the flag.
     */
    fun onNoMoreData() {
        dataSource.noMoreData = true
        cardListAdapter?.noMoreData = true
        cardListAdapter?.notifyItemChanged(cardListAdapter?.itemCount!! - 1)
    }

    /**
     * When overriding, subclasses must still clear isLoadingMore, or tryLoadMore will never start
     * another load.
     */
    open fun onLoadMoreFailed() {
        dataSource.isLoadingMore = false
    }

    /**
     * Also clears isLoadingMore; an override that skips this blocks later loads.
     */
    open fun onLoadMoreSuccess() {
        dataSource.isLoadingMore = false
    }

    /**
     * Hands the whole list plus the first changed index to the adapter: 0 after a refresh, and the
     * old size after an append.
     */
    open fun notifyDataChanged(notifyStartIndex: Int) {
        cardListAdapter?.updateDataList(dataSource.textCardList, notifyStartIndex)
    }
}

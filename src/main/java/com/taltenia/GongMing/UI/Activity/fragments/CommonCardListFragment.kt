/*
 * Shows a list of text cards in one RecyclerView that switches between a horizontal, snapping
 * layout and a vertical list, each held in its own pull-to-refresh frame. onCreateView inflates
 * the layout, routes the adapter's click callbacks to overridable handlers and then calls
 * updateListLayout, which moves the list into the frame that matches dataSource.listStyle and
 * hides the other frame. A pull dispatches a RefreshTask, whose handlers fill the adapter and
 * close the frame. Scrolling to the last item calls tryLoadMore, which uses
 * dataSource.isLoadingMore and noMoreData so that onLoadMore runs once per page. EventBus
 * subscribers on the main thread redraw rows after likes, collects, comments, edits, deletes, font
 * or music changes.
 */
package com.taltenia.GongMing.UI.Activity.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.R
import com.taltenia.GongMing.App.AppURLHandler
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CollectTextCardEvent
import com.taltenia.GongMing.Beans.DetailTextCardListPauseEvent
import com.taltenia.GongMing.Beans.DidDeleteCardEvent
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.DidJoinTopic
import com.taltenia.GongMing.Beans.DidTransTextCardEvent
import com.taltenia.GongMing.Beans.FontSizeChangeEvent
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.MusicStateChangedEvent
import com.taltenia.GongMing.Beans.NewCommentEvent
import com.taltenia.GongMing.Beans.NewLikeEvent
import com.taltenia.GongMing.Beans.NewOrEditBookEvent
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.UI.Activity.Home.CommonCardListAdapter
import com.taltenia.GongMing.UI.Activity.Home.HomeTextCardListLayout
import com.taltenia.GongMing.UI.Activity.Home.SnapCenterHelper
import com.taltenia.GongMing.UI.Activity.Home.TextCardViewHolder
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Horizontal
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageDataSource
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrUIHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.header.StoreHouseHeader
import com.taltenia.GongMing.UI.Component.PtrRefresh.indicator.PtrIndicator
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.UIUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so that subclasses can supply data through onLoadMore, onRefresh and the click handlers;
 * dataSource should be set up before onCreateView, because the title choice and the list style are
 * read there.
 */
open class CommonCardListFragment : YYTitleFragment() {
    private val TAG = "CommonCardListFragment"
    /**
     * Attached only in the horizontal style; the vertical branch of updateListLayout detaches it
     * by passing null.
     */
    private val snapHelper = SnapCenterHelper()
    var rootView: ViewGroup? = null
    var mPtrFrameLayout_Horizontal: PtrFrameLayout? =null
    var mPtrFrameLayout_Vertical: PtrFrameLayout? = null
    var shortTextCardListView: RecyclerView? = null

    /**
     * These two flags make sure each frame gets its header and UI handlers only once, even if
     * updateListLayout runs again; onCreateView resets them because every inflation creates new
     * frames.
     */
    var horizontalPtrFrameHasInit = false
    var verticalPtrFrameHasInit = false
    private var dotLoadingView: YYDotLoading? = null
    var hintTextView: TextView? = null
    var hintWrapper: ViewGroup? = null
    var hintSlideImage: ImageView? = null
    /**
     * Holds the card list, the banners, the paging flags and the list style; the scroll listener
     * and updateListLayout both read it.
     */
    var dataSource: TagTextCardListDataSource= TagTextCardListDataSource()
    /**
     * Created with the fragment rather than with the view, so it keeps its data when the view is
     * recreated; onCreateView rebinds its callbacks each time.
     */
    var cardListAdapter: CommonCardListAdapter? = CommonCardListAdapter(arrayListOf<BaseTextCard>())//card list

    /**
     * Run each time the list's scroll state becomes idle.
     */
    var onScrollStoped: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast requires the root of fragment_home to be a FrameLayout.
        val view =  inflater.inflate(R.layout.fragment_home, container, false) as FrameLayout
        // The vertical top margin in updateListLayout follows the same hideTitleView choice, so
        // the list starts below the title only when the title is shown.
        if (!dataSource.hideTitleView) {
            addTitleViewToRoot(view)
        }
        mPtrFrameLayout_Horizontal = view.findViewById(R.id.store_house_ptr_frame)
        mPtrFrameLayout_Vertical = view.findViewById(R.id.vertical_store_house_ptr_frame)
        horizontalPtrFrameHasInit = false
        verticalPtrFrameHasInit = false
        hintTextView = view.findViewById(R.id.commonlist_hint)
        hintWrapper = view.findViewById(R.id.commonlist_hint_wrapper)
        hintSlideImage = view.findViewById(R.id.commonlist_slide_right_iv)
        shortTextCardListView = view.findViewById<RecyclerView>(R.id.shortTextCardListView)
        shortTextCardListView?.run {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (recyclerView.adapter == null) return
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                    // Worked case: with 10 items the count becomes 9, so a load starts only when
                    // position 9, the final item, is visible, children are laid out and no load is
                    // running; lists of 2 items or fewer never trigger one.
                    var totalItemCount = recyclerView.adapter!!.itemCount
                    if (totalItemCount > 2)
                    {
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                        val childCount = layoutManager.childCount
                        totalItemCount--
                        if (lastVisibleItem == totalItemCount && childCount > 0 && !dataSource.isLoadingMore) {
                            tryLoadMore()
                        }
                    }

                    // 0 is RecyclerView.SCROLL_STATE_IDLE.
                    if (newState == 0) {
                        onScrollStoped?.invoke()
                    }
                }
            })
        }


        // The callbacks go through open methods so that subclasses can change what a tap does.
        cardListAdapter?.onClickItem = {onClickItem(it)}
        cardListAdapter?.onClickComment = {onClickComment(it)}
        cardListAdapter?.onClickCollect = {onClickCollect(it)}
        cardListAdapter?.onClickCardJumpButton = {onClickCardJumpButton(it)}
        cardListAdapter?.onClickAvatar = {onClickAvatar(it)}

        cardListAdapter?.onClickBook = { book ->
            YYOpenApi.openBook(book, this@CommonCardListFragment, false)
        }

        cardListAdapter?.onClickTopic = { card ->
            YYOpenApi.openTopic(card, this@CommonCardListFragment)
        }
        // This lambda's parameter hides the fragment's own dataSource; the adapter's value is
        // stored under the activity name in IntentExtraManager before the activity starts.
        cardListAdapter?.onOpenCardListActivity = { dataSource ->
            IntentExtraManager.addExtra("TagTextCardListActivity", dataSource)
            val intent = Intent(getActivity(), TagTextCardListActivity::class.java)
            startActivity(intent)
        }

        // A null url is ignored.
        cardListAdapter?.onJumpBannerUrl = {url ->
            url?.let {
                openWebPage(it)
            }
        }

        shortTextCardListView?.adapter = cardListAdapter
        // Must run after the frames and the list view are looked up, since it moves the list into
        // one of them.
        updateListLayout()
        rootView = view
        return view
    }

    /**
     * Applies dataSource.listStyle: copies the style to the adapter, picks a layout manager, moves
     * the single RecyclerView into the matching frame, shows that frame and hides the other, and
     * gives the frame its header and refresh handler. It can be called again after the style
     * changes.
     */
    open fun updateListLayout() {
        cardListAdapter?.listStyle = dataSource.listStyle
        cardListAdapter?.isAuthorCardList = dataSource.isAuthorCardList

        if (dataSource.listStyle == getTagListStyle_Horizontal()) {
            shortTextCardListView?.setHasFixedSize(true)
            // The 20dp left inset, together with clipToPadding set to false, lets the first card
            // start indented while cards still scroll through the padding area.
            shortTextCardListView?.setPadding(UIUtils.dip2Px(20), 0, 0, 0)
            shortTextCardListView?.clipToPadding = false
            shortTextCardListView?.setClipChildren(true)

            val layoutManager = HomeTextCardListLayout(context)
            layoutManager.setOrientation(RecyclerView.HORIZONTAL)

            shortTextCardListView?.layoutManager = layoutManager

            // Snaps the closest card to the center after a fling.
            snapHelper.attachToRecyclerView(shortTextCardListView)
            // A view can have only one parent, and addView throws IllegalStateException for a view
            // that already has one, so the list is first removed from any other frame.
            if (shortTextCardListView?.parent != null) {
                if (!shortTextCardListView?.parent!!.equals(mPtrFrameLayout_Horizontal)) {
                    (shortTextCardListView?.parent as ViewGroup?)?.removeView(
                        shortTextCardListView
                    )
                }
            }
            if (shortTextCardListView?.parent == null) {
                mPtrFrameLayout_Horizontal?.addView(shortTextCardListView)
                mPtrFrameLayout_Horizontal?.setmContent(shortTextCardListView)
            }

            mPtrFrameLayout_Horizontal?.visibility = View.VISIBLE
            mPtrFrameLayout_Vertical?.visibility = View.GONE

            mPtrFrameLayout_Horizontal?.requestLayout()
            shortTextCardListView?.requestLayout()
            mPtrFrameLayout_Horizontal?.attachToRecyclerView(shortTextCardListView)

            // The header is built only on the first pass for this frame; every later pass reuses
            // it.
            if (!horizontalPtrFrameHasInit) {
                val storeHouseHeader: StoreHouseHeader = StoreHouseHeader(getContext())
                storeHouseHeader.setPadding(0, 0, UIUtils.dip2Px(10), 0)
                storeHouseHeader.initWithStringArray(R.array.pullRefreshRect)
                // The header-close duration is set to 2000, the same value the vertical frame
                // uses.
                mPtrFrameLayout_Horizontal?.setDurationToCloseHeader(2000)

                mPtrFrameLayout_Horizontal?.setHeaderView(storeHouseHeader, false)
                mPtrFrameLayout_Horizontal?.addPtrUIHandler(storeHouseHeader)
            }


            if(!horizontalPtrFrameHasInit) {
                mPtrFrameLayout_Horizontal?.addPtrUIHandler(object : PtrUIHandler {
                    override fun onUIRefreshPrepare(frame: PtrFrameLayout) {
                    }

                    override fun onUIRefreshBegin(frame: PtrFrameLayout) {
                    }

                    override fun onUIRefreshComplete(frame: PtrFrameLayout) {
                    }

                    override fun onUIPositionChange(
                        frame: PtrFrameLayout,
                        isUnderTouch: Boolean,
                        status: Byte,
                        ptrIndicator: PtrIndicator
                    ) {
                    }

                    override fun onUIReset(frame: PtrFrameLayout) {

                    }

                })
            }

            // Set again on every pass; checkCanDoRefresh returns true, so a pull is accepted at
            // any scroll position.
            mPtrFrameLayout_Horizontal?.setPtrHandler(object : PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    this@CommonCardListFragment.onRefresh(frame)
                }

                override fun checkCanDoRefresh(
                    frame: PtrFrameLayout?,
                    content: View?,
                    header: View?
                ): Boolean {
                    return true
                }
            })

            horizontalPtrFrameHasInit = true
        } else {
            // Top margin priority: when isShowingTagScrollView is set, the tag scroll view height
            // wins even if the title is hidden; otherwise the margin is 0 without a title and
            // nav_height with one.
            val curLayoutParam = mPtrFrameLayout_Vertical?.layoutParams as FrameLayout.LayoutParams
            if (dataSource.isShowingTagScrollView) {
                curLayoutParam.topMargin = UIUtils.getResource()
                    .getDimensionPixelSize(R.dimen.scroll_tagview_height)
            } else if (dataSource.hideTitleView) {
                curLayoutParam.topMargin = 0
            } else {
                curLayoutParam.topMargin = UIUtils.getDimentionInPixel(R.dimen.nav_height)
            }
            mPtrFrameLayout_Vertical?.layoutParams = curLayoutParam
            shortTextCardListView?.setHasFixedSize(false)
            // A bottom padding of tabbar_height, with clipToPadding off, lets the last card scroll
            // clear of that region.
            shortTextCardListView?.setPadding(
                0, 0, 0,
                UIUtils.getResource().getDimensionPixelSize(R.dimen.tabbar_height)
            )
            shortTextCardListView?.clipToPadding = false
            shortTextCardListView?.setClipChildren(true)

            val layoutManager = LinearLayoutManager(getContext())
            layoutManager.setOrientation(RecyclerView.VERTICAL)

            shortTextCardListView?.layoutManager = layoutManager

            // Detached so that the vertical list scrolls freely, without snapping.
            snapHelper.attachToRecyclerView(null)
            if (shortTextCardListView?.parent != null) {
                if (!shortTextCardListView?.parent!!.equals(mPtrFrameLayout_Vertical)) {
                    (shortTextCardListView?.parent as ViewGroup?)?.removeView(
                        shortTextCardListView
                    )
                }
            }
            if (shortTextCardListView?.parent == null) {
                mPtrFrameLayout_Vertical?.addView(shortTextCardListView)
                mPtrFrameLayout_Vertical?.setmContent(shortTextCardListView)
            }

            mPtrFrameLayout_Horizontal?.visibility = View.GONE
            mPtrFrameLayout_Vertical?.visibility = View.VISIBLE

            mPtrFrameLayout_Vertical?.requestLayout()
            shortTextCardListView?.requestLayout()
            mPtrFrameLayout_Vertical?.attachToRecyclerView(shortTextCardListView)
            if (!verticalPtrFrameHasInit) {
                val storeHouseHeader: StoreHouseHeader = StoreHouseHeader(getContext())
                storeHouseHeader.setPadding(0, UIUtils.dip2Px(10), 0, 0)
                storeHouseHeader.initWithStringArray(R.array.pullRefreshRect)

                mPtrFrameLayout_Vertical?.setDurationToCloseHeader(2000)
                mPtrFrameLayout_Vertical?.setHeaderView(storeHouseHeader, true)
                mPtrFrameLayout_Vertical?.addPtrUIHandler(storeHouseHeader)
            }


            if (!verticalPtrFrameHasInit) {
                mPtrFrameLayout_Vertical?.addPtrUIHandler(object : PtrUIHandler {
                    override fun onUIRefreshPrepare(frame: PtrFrameLayout) {
                    }

                    override fun onUIRefreshBegin(frame: PtrFrameLayout) {
                    }

                    override fun onUIRefreshComplete(frame: PtrFrameLayout) {
                    }

                    override fun onUIPositionChange(
                        frame: PtrFrameLayout,
                        isUnderTouch: Boolean,
                        status: Byte,
                        ptrIndicator: PtrIndicator
                    ) {
                    }

                    override fun onUIReset(frame: PtrFrameLayout) {

                    }

                })
            }
            mPtrFrameLayout_Vertical?.setPtrHandler(object : PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    this@CommonCardListFragment.onRefresh(frame)
                }

                override fun checkCanDoRefresh(
                    frame: PtrFrameLayout?,
                    content: View?,
                    header: View?
                ): Boolean {
                    return true
                }
            })
            verticalPtrFrameHasInit = true
        }
    }

    /**
     * Rebinds every row and resets the background so that the new skin colors take effect.
     */
    override fun refreshSkin() {
        super.refreshSkin()
        cardListAdapter?.notifyDataSetChanged()
        rootView?.setBackgroundColor(UIUtils.getColor(R.color.lightBg))
    }

    /**
     * Uses the same style test as updateListLayout, so it returns the frame that is currently
     * visible.
     */
    fun curPtrFrame() : PtrFrameLayout? {
        return if (dataSource?.listStyle == getTagListStyle_Horizontal()) mPtrFrameLayout_Horizontal else mPtrFrameLayout_Vertical
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Jumps to the top first, then after 100 ms starts the visible frame's refresh, which ends in
     * onRefresh through its PtrHandler.
     */
    fun forceRefresh() {
        scrollToPosition(0)
        asyncUIDelay({
            val PTR = curPtrFrame()
            PTR?.autoRefresh(true, 300)
        }, 100)
    }

    /**
     * Hands a RefreshTask holding this fragment and the frame to asyncDispatch;
     * RefreshSuccessHandler and RefreshErrorHandler later call refreshComplete on that frame.
     */
    open fun onRefresh(frame: PtrFrameLayout?) {
        asyncDispatch(
            RefreshTask(this, frame)
        )
    }

    /**
     * Returns true when the tap was handled here, so that an overriding subclass can fall back to
     * its own behaviour on false; the jump-url case is checked before the topic case.
     */
    open fun onClickItem(textCard: BaseTextCard) : Boolean{
        // Cards with a jump url but an empty jump button text open the url on item click
        if (textCard != null && textCard.jumpurl?.isNotEmpty() == true && textCard.jumpbuttontext?.isEmpty() == true) {
            openWebPage(textCard.jumpurl!!)
            return true
        } else if (textCard.isTopicCard()) {
            YYOpenApi.openTopic(textCard, this@CommonCardListFragment)
            return true
        }
        return false
    }

    /**
     * A null card, or a card without a jump url, is ignored.
     */
    open fun onClickCardJumpButton(textCard: BaseTextCard?) {
        if (textCard != null && textCard.jumpurl?.isNotEmpty() == true) {
            openWebPage(textCard.jumpurl!!)
        }
    }

    open fun onClickCollect(textCard: BaseTextCard?) {
        YYOpenApi.onClickCollect(textCard, this)
    }

    open fun onClickComment(textCard: BaseTextCard?) {
        YYOpenApi.onClickComment(textCard, this)
    }

    /**
     * Returns whatever YYOpenApi.doLikeCard reports, called with null as its second argument.
     */
    open fun onClickLike(textCard: BaseTextCard?): Boolean {
        return YYOpenApi.doLikeCard(textCard, null)
    }

    /**
     * Does nothing when the card or its creator is null; the creator reaches UserCenterActivity
     * through IntentExtraManager.
     */
    open fun onClickAvatar(textCard: BaseTextCard?) {
        textCard?.creator?.run {
            IntentExtraManager.addExtra("UserCenterActivity", this)
            val intent = Intent(getActivity(), UserCenterActivity::class.java)
            startActivity(intent)
        }
    }

    fun onClickTopicBanner(topic: BaseTextCard) {
        YYOpenApi.openTopic(topic, this@CommonCardListFragment)
    }

    /**
     * AppURLHandler gets the url first; only when it returns false is the url wrapped in a
     * YYWebPageDataSource and opened in YYWebPageActivity.
     */
    private fun openWebPage(url: String) {
        if (AppURLHandler.handleUrl(url)) {
            return
        }
        val webPageDataSource = YYWebPageDataSource()
        webPageDataSource.url = url
        IntentExtraManager.addExtra("YYWebPageActivity", webPageDataSource)
        val intent = Intent(getActivity(), YYWebPageActivity::class.java)
        startActivity(intent)
    }

    override fun getTitleContent(): String? {
        return getString(R.string.home_nav_title)
    }

    fun tryLoadMore() //根据滚动位置触发，防止重复触发
    {
        // The flag is checked and set before onLoadMore so that repeated idle events at the bottom
        // start only one load; subclasses must later call onLoadMoreSuccess or onLoadMoreFailed,
        // or isLoadingMore stays true and no further page loads.
        if (dataSource.noMoreData || dataSource.isLoadingMore) return

        dataSource.isLoadingMore = true
        onLoadMore()
    }

    /**
     * Empty by default; subclasses fetch the next page here.
     */
    open fun onLoadMore() {

    }

    open fun onLoadMoreFailed() {
        dataSource?.isLoadingMore = false
    }

    open fun onLoadMoreSuccess() {
        dataSource?.isLoadingMore = false
    }

    /**
     * Sets the flag on both dataSource and the adapter and redraws only the last row; with 12
     * items, position 11 is notified.
     */
    open fun onNoMoreData() {
        dataSource?.noMoreData = true
        cardListAdapter?.noMoreData = true
        cardListAdapter?.notifyItemChanged((cardListAdapter?.itemCount!! - 1))
    }

    /**
     * After the jump, a 1-pixel smooth scroll along the list axis drives the scroll state through
     * settling back to idle, so the scroll listener runs its load-more check and onScrollStoped.
     */
    fun scrollToPosition(position: Int) {
        shortTextCardListView?.scrollToPosition(position)

        if (dataSource.listStyle == getTagListStyle_Horizontal()) {
            shortTextCardListView?.smoothScrollBy(1, 0)
        } else {
            shortTextCardListView?.smoothScrollBy(0, 1)
        }
    }

    /**
     * Prefers the first fully visible item and falls back to the first partly visible one, for
     * example when a tall card leaves nothing fully on screen; with no layout manager or no items
     * it returns 0.
     */
    fun getCurrentCardPosition(): Int {
        val layoutManager = shortTextCardListView?.layoutManager as LinearLayoutManager?
        var currentPosition = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1
        if (currentPosition < 0) {
            currentPosition = layoutManager?.findFirstVisibleItemPosition() ?: -1
        }
        if (currentPosition < 0) currentPosition = 0
        return currentPosition
    }

    /**
     * Passes the banners and cards to the adapter, forwarding notifyStartIndex to updateDataList.
     */
    open fun notifyDataChanged(notifyStartIndex: Int) {
        cardListAdapter?.bannerList = dataSource.bannerList
        cardListAdapter?.updateDataList(dataSource.textCardList, notifyStartIndex)
    }

    /**
     * Each show creates a new loader attached to rootView, so the view must already exist;
     * swipe-back is off while it shows, and hiding cancels only the most recent loader.
     */
    fun showDotloading(show: Boolean) {
        if (show) {
            dotLoadingView = YYDotLoading(getContext())
            dotLoadingView?.setBgTransParent(false)
            dotLoadingView?.startLoading(rootView!!)
            setSwipeBackEnable(false)
        } else {
            dotLoadingView?.cancel(true)
            setSwipeBackEnable(true)
        }
    }

    /**
     * Brings the list back to dataSource.curIndex when it differs from the current card. Cards
     * that dataSource has but the adapter lacks are pushed first; for example, with 20 items in
     * the adapter and curIndex 23, notifyDataChanged(20) runs, then the list scrolls to 23.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onDetailListPause(event: DetailTextCardListPauseEvent) {
        if (cardListAdapter == null) return
        if (dataSource?.curIndex!! >= 0 && getCurrentCardPosition() != dataSource?.curIndex!!) {
            if (dataSource?.curIndex!! >= cardListAdapter!!.itemCount) {
                notifyDataChanged(cardListAdapter!!.itemCount)
            }
            scrollToPosition(dataSource?.curIndex!!)
        }
    }

    /**
     * The collect, comment and like events all redraw only the row at getCurrentCardPosition; the
     * event's card is not looked up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCollectCardEvent(textCardEvent: CollectTextCardEvent) {
        cardListAdapter?.notifyItemChanged(getCurrentCardPosition())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivenNewCommentEvent(commentEvent: NewCommentEvent) {
        cardListAdapter?.notifyItemChanged(getCurrentCardPosition())
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveNewLikeEvent(likeEvent: NewLikeEvent) {
        cardListAdapter?.notifyItemChanged(getCurrentCardPosition())
    }

    /**
     * Deletes and edits are passed to the adapter, which finds the card itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDeleteTextCardEvent(deleteCardEvent: DidDeleteCardEvent) {
        cardListAdapter?.onDeleteCard(deleteCardEvent.textCard)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEditCardEvent(textCardEvent: DidEditCardEvent) {
        cardListAdapter?.onUpdateCard(textCardEvent.textCard)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveNewOrEditBookEvent(bookEvent: NewOrEditBookEvent) {
        updateTitle()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveFontSizeChangeEvent(fontEvent: FontSizeChangeEvent) {
        cardListAdapter?.notifyDataSetChanged()
    }

    /**
     * Cards without a topicid are ignored. A card is added only to the newest list of a topic
     * detail page whose topic card id matches, placed at the top, and then every row is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoinTopicEvent(joinTopic: DidJoinTopic) {
        if (joinTopic.textcard.topicid == null) return

        if (dataSource?.yanTag?.isTopicDetailNewestList == true) {
            if (joinTopic.textcard.topicid.equals(dataSource?.topicCard?.textcardid)) {
                dataSource.textCardList.add(0, joinTopic.textcard)
                cardListAdapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransTextCard(event: DidTransTextCardEvent) {
        cardListAdapter?.notifyDataSetChanged()
    }

    /**
     * Updates the music button on visible TextCardViewHolder rows only, without rebinding them;
     * other holder types are skipped, and the method returns early when the list has no layout
     * manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMusicStateChangedEvent(musicStateChangedEvent: MusicStateChangedEvent) {
        val manager = shortTextCardListView?.layoutManager as LinearLayoutManager?
        val begin = manager?.findFirstVisibleItemPosition() ?: return
        val end = manager.findLastVisibleItemPosition()

        for (index in begin..end) {
            when (val holder = shortTextCardListView?.findViewHolderForAdapterPosition(index)) {
                is TextCardViewHolder -> {
                    holder.textCardView?.updateMusicButton()
                }
            }
        }

    }
}

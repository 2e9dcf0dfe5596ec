/*
 * Runs a search screen with two result lists: a horizontal, snapping card list and a vertical user
 * list, of which only the card list is made visible here. The keyboard's search action sends the
 * trimmed word through onSearch to searchCard or searchUser, chosen by searchType. The two tabs
 * switch between card and my-card search by changing searchType and the data source's
 * isVipCardSearch flag. Scrolling to the last item triggers paging: the card list keeps its paging
 * flags on cardListDataSource, while the user list keeps them on userAdapter. Tapping a card hands
 * cardListDataSource to the detail screen, and EventBus handlers refresh or reposition the card
 * list when other screens report changes.
 */
package com.taltenia.GongMing.UI.Activity.Search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CollectTextCardEvent
import com.taltenia.GongMing.Beans.DetailTextCardListPauseEvent
import com.taltenia.GongMing.Beans.DidDeleteCardEvent
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.DidTransTextCardEvent
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.NewCommentEvent
import com.taltenia.GongMing.Beans.NewLikeEvent
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.Home.CommonCardListAdapter
import com.taltenia.GongMing.UI.Activity.Home.HomeTextCardListLayout
import com.taltenia.GongMing.UI.Activity.Home.SnapCenterHelper
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterActivity
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListAdapter
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListDataSource
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListType
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageDataSource
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import bramenix.kyle.library_third.context.ContextUtils

class YYSearchFragment_YanYan : YYTitleFragment() {
    private var rootView: ViewGroup? = null
    private var searchEditText: EditText? = null
    private var cardRecyclerView: RecyclerView? = null
    private var userRecyclerView: RecyclerView? = null
    private var cardLayoutManager: LinearLayoutManager? = null
    private var userLayoutManager: LinearLayoutManager? = null
    internal var cardAdapter: CommonCardListAdapter? = null
    internal var userAdapter: UserListAdapter? = null
    private var cancelButton: TextView? = null
    private var yanyanTab: TextView? = null
    private var myCardTab: TextView? = null
    private var dotLoadingView: YYDotLoading? = null
    /**
     * Built at construction and shared with the card adapter, every card request and the detail
     * screen. It carries searchWord, isVipCardSearch, curIndex and the card paging flags.
     */
    internal var cardListDataSource: TagTextCardListDataSource? = TagTextCardListDataSource()
    /**
     * Holds the current user search word and the userList filled by user requests. Its paging
     * flags are not used; the user list keeps those on userAdapter.
     */
    internal var userListDataSource: UserListDataSource? = UserListDataSource()

    /**
     * Decides which request onSearch sends and which URL searchCardUrl returns. It is only changed
     * by the tabs or setSearchType; the tabs never set SearchType_User.
     */
    private  var searchType: Int = SearchType_Card

    companion object {
        /**
         * The three values are compared directly against searchType, so any other value makes
         * onSearch show the loading view but send no request.
         */
        val SearchType_Card = 0
        val SearchType_User = 1
        val SearchType_MyCard = 2
    }

    fun getSearchType(): Int {
        return searchType
    }

    /**
     * Sets the search type without touching the tabs or the data source's isVipCardSearch flag. It
     * must be called before onCreateView for the input hint to match.
     */
    fun setSearchType(value: Int) {
        searchType = value
    }

    fun getRootView(): ViewGroup? {
        return rootView
    }

    fun setRootView(value: ViewGroup?) {
        rootView = value
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_search_yanyan, container, false) as ViewGroup
        cardRecyclerView = getRootView()?.findViewById(R.id.search_card_list)
        userRecyclerView = getRootView()?.findViewById(R.id.search_user_list)

        // HomeTextCardListLayout is used as a LinearLayoutManager turned horizontal, so cards page
        // sideways; findLastVisibleItemPosition in the scroll listener relies on this manager.
        cardLayoutManager = HomeTextCardListLayout(context)
        cardLayoutManager?.setOrientation(LinearLayoutManager.HORIZONTAL)
        cardRecyclerView?.setLayoutManager(cardLayoutManager)

        userLayoutManager = LinearLayoutManager(context)
        userLayoutManager?.setOrientation(LinearLayoutManager.VERTICAL)
        userRecyclerView?.setLayoutManager(userLayoutManager)

        // Load the next page once the last card is visible
        cardRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on every scroll state change, not only when scrolling stops. For example, with
            // 10 cards and card 9 visible, it asks for more unless a load is already running.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val totalItemCount = recyclerView.adapter?.itemCount!!
                // Lists of two items or fewer never page.
                if (totalItemCount > 2) {
                    val lastVisibleItem = cardLayoutManager?.findLastVisibleItemPosition()
                    val childCount = cardLayoutManager?.childCount!!
                    if (lastVisibleItem != null && lastVisibleItem == totalItemCount - 1 && childCount > 0) {
                        if (cardListDataSource != null && !cardListDataSource!!.isLoadingMore) {
                            tryCardLoadMore()
                        }
                    }
                }
            }
        })

        // Load the next page once the last user is visible
        userRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Same trigger as the card list, but the in-flight check reads
                // userAdapter.isLoadingMore, the flag that tryUserLoadMore sets.
                val totalItemCount = recyclerView.adapter?.itemCount!!
                if (totalItemCount > 2) {
                    val lastVisibleItem = userLayoutManager?.findLastVisibleItemPosition()
                    val childCount = userLayoutManager?.childCount!!
                    if (lastVisibleItem != null && lastVisibleItem == totalItemCount - 1 && childCount > 0) {
                        if (userAdapter != null && !userAdapter!!.isLoadingMore) {
                            tryUserLoadMore()
                        }
                    }
                }
            }
        })

        // The adapter is built over the data source's textCardList, the same list later passed to
        // each card search request. notifyCardDataChanged refreshes the adapter from that list.
        cardAdapter = CommonCardListAdapter(cardListDataSource?.textCardList!!)
        cardAdapter?.onClickItem = { onClickItem(it) }
        cardAdapter?.onClickComment = { onClickComment(it) }
        cardAdapter?.onClickCollect = { onClickCollect(it) }
        cardAdapter?.onClickCardJumpButton = { onClickCardJumpButton(it) }
        cardAdapter?.onClickAvatar = { onClickAvatar(it) }
        // Book taps go straight to YYOpenApi with this fragment as host; the other callbacks go
        // through the fragment's own methods.
        cardAdapter?.onClickBook = { book -> YYOpenApi.openBook(book, this@YYSearchFragment_YanYan, false) }
        cardRecyclerView?.setAdapter(cardAdapter)

        userListDataSource?.type = UserListType.Search
        userAdapter = UserListAdapter()
        userAdapter?.dataSource = userListDataSource
        userRecyclerView?.setAdapter(userAdapter)
        // The user is stored under the "UserCenterActivity" key before the activity starts, so the
        // extra is in place when that screen reads it.
        userAdapter?.onClickAvatar = {user ->
            if (user != null) {
                var myuser = user
                IntentExtraManager.addExtra("UserCenterActivity", myuser)
                val intent = Intent(activity, UserCenterActivity::class.java)
                startActivity(intent)
            }
        }

        // Attaches the snap helper to the card list only; the vertical user list scrolls freely.
        val helper = SnapCenterHelper()
        helper.attachToRecyclerView(cardRecyclerView)

        cardRecyclerView?.setVisibility(View.VISIBLE)
        userRecyclerView?.setVisibility(View.GONE)

        yanyanTab = getRootView()?.findViewById(R.id.search_tab_yanyan)
        myCardTab = getRootView()?.findViewById(R.id.search_tab_mycard)

        yanyanTab?.onClick {
            // Switching tabs only updates searchType, the colours and the VIP flag; it does not
            // rerun the search. The new mode applies to the next onSearch or load-more request.
            if (this@YYSearchFragment_YanYan.searchType != SearchType_Card) {
                this@YYSearchFragment_YanYan.searchType = SearchType_Card
                yanyanTab?.setTextColor(UIUtils.getColor(R.color.basicBlue))
                myCardTab?.setTextColor(UIUtils.getColor(R.color.lightGray))
                // isVipCardSearch is what actually selects my-card results in searchCard and
                // onCardLoadMore; searchType only picks the analytics event and the URL helper.
                cardListDataSource?.isVipCardSearch = false
            }
        }

        myCardTab?.onClick {
            if (this@YYSearchFragment_YanYan.searchType != SearchType_MyCard) {
                this@YYSearchFragment_YanYan.searchType = SearchType_MyCard
                yanyanTab?.setTextColor(UIUtils.getColor(R.color.lightGray))
                myCardTab?.setTextColor(UIUtils.getColor(R.color.basicBlue))
                cardListDataSource?.isVipCardSearch = true
            }
        }

        cancelButton = getRootView()?.findViewById(R.id.yy_search_cancel)
        cancelButton?.onClick {
            // The keyboard is closed before the host activity finishes.
            this@YYSearchFragment_YanYan.closeKeyBoard()
            activity?.finish()
        }
        searchEditText = getRootView()?.findViewById(R.id.search_input_text)
        searchEditText?.setOnEditorActionListener({ v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchWord = searchEditText?.getText()?.toString()?.trim()
                if (searchWord != null && searchWord.isNotBlank()) {
                    // A search is skipped when FastClickUtils.isFastClick(200) returns true, so a
                    // repeated IME action does not send two requests. Blank or whitespace-only
                    // input is ignored before this check.
                    if (!FastClickUtils.isFastClick(200)) {
                        onSearch(searchWord)
                    }
                }

            }
            // Returning false leaves the action unconsumed, so the default IME handling still runs
            // after the search starts.
            false
        })

        // Both card modes share the same hint; the user type keeps the layout's hint.
        if (searchType === SearchType_MyCard || searchType === SearchType_Card) {
            searchEditText?.setHint("搜索卡片")
        }

        MobclickAgent.onEvent(ContextUtils.getAppContext(), "EnterSearchPage")

        return getRootView()
    }

    internal fun searchCardUrl(): String {
        // My-card mode maps to url_SearchMyCard, and every other type falls back to url_Search.
        if (searchType === SearchType_MyCard) {
            return YYHttpRequestUtils.url_SearchMyCard
        }
        return YYHttpRequestUtils.url_Search
    }

    fun onSearch(searchWord: String) {
        closeKeyBoard()
        // Each call creates a new loading view. Only the request callbacks hide it, so it stays up
        // until the request answers.
        showDotloading(true)
        if (searchType === SearchType_Card) {
            searchCard(searchWord)
        } else if (searchType === SearchType_User) {
            searchUser(searchWord)
        } else if (searchType === SearchType_MyCard) {
            searchCard(searchWord)
        }
    }

    fun searchCard(searchWord: String) {
        cardListDataSource?.searchWord = searchWord
        // Clearing noMoreData on both the data source and the adapter lets a new word page again
        // after an earlier search ran out of results.
        cardListDataSource?.noMoreData = false
        cardAdapter?.noMoreData = false
        asyncDispatch {
            // The request gets the VIP flag and the shared card list. On success the adapter
            // refreshes from index 0, so the whole list is redrawn for a new word.
            var dataTask = YYHttpRequestUtils.searchCard(searchWord, cardListDataSource!!.isVipCardSearch, cardListDataSource!!.textCardList)
            dataTask.exec(object : OnDataTaskCallback<BaseTextCard> {
                override fun onCallback(code: Int, error: String, datas: MutableList<BaseTextCard>?) {
                    // The loading view is dismissed before checking the code, so it closes on
                    // success, empty results and failure alike.
                    showDotloading(false)

                    if (code == SUCCESS) {
                        if (datas != null && datas.count() > 0) {
                            notifyCardDataChanged(0)
                        } else {
                            UIUtils.showToast("未搜索到相关的卡片内容", Toast.LENGTH_SHORT)
                        }

                    } else {
                        UIUtils.showToast("搜索卡片失败", Toast.LENGTH_SHORT)
                        return
                    }
                }
            })
        }

        // The event name is picked from searchType when the call runs, not when the request
        // answers.
        MobclickAgent.onEvent(ContextUtils.getAppContext(), if (searchType === SearchType_MyCard) "DoSearch_MyCard" else "DoSearch_Card")
    }

    fun searchUser(searchWord: String) {
        userListDataSource?.searchWord = searchWord
        asyncDispatch {
            // The user list is refreshed in full with notifyDataSetChanged. Unlike searchCard, no
            // paging flag is reset for a new word.
            var dataTask = YYHttpRequestUtils.searchUser(searchWord, userListDataSource!!.userList)
            dataTask.exec(object : OnDataTaskCallback<User> {
                override fun onCallback(code: Int, error: String, datas: MutableList<User>?) {
                    showDotloading(false)

                    if (code == SUCCESS) {
                        if (datas != null && datas.count() > 0) {
                            userAdapter?.notifyDataSetChanged()
                        } else {
                            UIUtils.showToast("搜索内容为空", Toast.LENGTH_SHORT)
                        }

                    } else {
                        UIUtils.showToast("搜索用户失败", Toast.LENGTH_SHORT)
                        return
                    }
                }
            })
        }

        MobclickAgent.onEvent(ContextUtils.getAppContext(), "DoSearch_User")
    }

    fun tryCardLoadMore() {
        // Returns early once a DATA_EMPTY reply has set noMoreData, or while a page is still
        // loading. Setting isLoadingMore before the request stops the scroll listener from sending
        // duplicates.
        if (cardListDataSource!!.noMoreData) {
            return
        }
        if (cardListDataSource!!.isLoadingMore) {
            return
        }

        cardListDataSource!!.isLoadingMore = true
        onCardLoadMore()
    }

    fun onCardLoadMore() {

        asyncDispatch {

            // Reuses the stored searchWord and VIP flag, so a tab switch between searches changes
            // what the next page fetches.
            var dataTask = YYHttpRequestUtils.searchCard(cardListDataSource!!.searchWord, cardListDataSource!!.isVipCardSearch, cardListDataSource!!.textCardList)
            dataTask.exec(object : OnDataTaskCallback<BaseTextCard> {
                override fun onCallback(code: Int, error: String, datas: MutableList<BaseTextCard>?) {
                    // SUCCESS and FAILED both clear isLoadingMore. DATA_EMPTY sets noMoreData,
                    // which then blocks tryCardLoadMore.
                    if (code == SUCCESS) {
                        onCardLoadMoreSuccess()
                    } else if (code == FAILED) {
                        onCardLoadMoreFailed()
                    } else if (code == DATA_EMPTY) {
                        onCardNoMoreData()
                    }
                }
            })
        }

    }

    fun onCardLoadMoreFailed() {
        cardListDataSource!!.isLoadingMore = false
    }

    fun onCardLoadMoreSuccess() {
        cardListDataSource!!.isLoadingMore = false
        // Passes the adapter's current count as the start index. For example, with 20 cards shown,
        // the refresh starts at 20, where the new page begins.
        notifyCardDataChanged(cardAdapter?.getItemCount() ?: 0)
    }

    fun onCardNoMoreData() {
        cardListDataSource!!.noMoreData = true
        cardAdapter?.noMoreData = true
    }

    fun tryUserLoadMore() {
        // The user list's paging state lives on userAdapter rather than on userListDataSource.
        if (userAdapter!!.noMoreData) {
            return
        }
        if (userAdapter!!.isLoadingMore) {
            return
        }

        userAdapter!!.isLoadingMore = true
        onUserLoadMore()
    }

    fun onUserLoadMore() {

        asyncDispatch {

            var dataTask = YYHttpRequestUtils.searchUser(userListDataSource!!.searchWord, userListDataSource!!.userList)
            dataTask.exec(object : OnDataTaskCallback<User> {
                override fun onCallback(code: Int, error: String, datas: MutableList<User>?) {
                    if (code == SUCCESS) {
                        onUserLoadMoreSuccess()
                    } else if (code == FAILED) {
                        onUserLoadMoreFailed()
                    } else if (code == DATA_EMPTY) {
                        onUserNoMoreData()
                    }
                }
            })
        }

    }

    fun onUserLoadMoreFailed() {
        userAdapter!!.isLoadingMore = false
    }

    fun onUserLoadMoreSuccess() {
        userAdapter!!.isLoadingMore = false
        // Unlike the card list, a new user page redraws the whole list.
        userAdapter?.notifyDataSetChanged()
    }

    fun onUserNoMoreData() {
        userAdapter?.noMoreData = true
    }

    internal fun showDotloading(show: Boolean) {
        if (show) {
            dotLoadingView = YYDotLoading(context)
            dotLoadingView?.setBgTransParent(false);
            dotLoadingView?.startLoading(getRootView())
        } else {
            // Cancels only the most recent loading view held in dotLoadingView.
            dotLoadingView?.cancel(true)
        }
    }

    fun onClickItem(textCard: BaseTextCard?) : Boolean {
        // A card with a non-empty jump URL and an empty, non-null button text opens the web page
        // directly. A card with a button text falls through to the detail screen, and the URL is
        // left to the jump button.
        if (textCard != null && textCard.getJumpurl() != null && textCard.getJumpurl()!!.length > 0  && textCard.getJumpbuttontext() != null && textCard.getJumpbuttontext()!!.isEmpty()) {
            openWebPage(textCard.getJumpurl()!!)
            return true
        }

        // indexOf gives -1 for a null or missing card, and onDetailListPause skips -1. The data
        // source is passed by key, so the detail screen and this fragment share curIndex and
        // textCardList.
        cardListDataSource!!.curIndex = cardListDataSource!!.textCardList.indexOf(textCard)
        IntentExtraManager.addExtra("DetailTextCardActivity", cardListDataSource!!)

        var intent = Intent(activity, DetailTextCardActivity::class.java)
        startActivity(intent)

        return true
    }

    private fun openWebPage(url: String) {
        var data = YYWebPageDataSource()
        data.url = url
        IntentExtraManager.addExtra("YYWebPageActivity", data)
        val intent = Intent(activity, YYWebPageActivity::class.java)
        startActivity(intent)
    }

    fun onClickCardJumpButton(textCard: BaseTextCard?) {
        // Unlike onClickItem, any non-null URL opens the web page here, including an empty one.
        if (textCard != null && textCard.getJumpurl() != null) {
            var data = YYWebPageDataSource()
            data.url = textCard.getJumpurl()!!
            IntentExtraManager.addExtra("YYWebPageActivity", data)
            val intent = Intent(activity, YYWebPageActivity::class.java)
            startActivity(intent)
        }
    }

    fun onClickCollect(textCard: BaseTextCard?) {
        YYOpenApi.onClickCollect(textCard, this@YYSearchFragment_YanYan)
    }

    fun onClickComment(textCard: BaseTextCard?) {
        YYOpenApi.onClickComment(textCard, this@YYSearchFragment_YanYan)
    }

    fun onClickLike(textCard: BaseTextCard?) : Boolean {
        return YYOpenApi.doLikeCard(textCard, null)
    }

    fun onClickAvatar(textCard: BaseTextCard?) {

    }

    fun scrollToPosition(position: Int) {
        // Jumps to the position, then starts a 1-pixel horizontal smooth scroll from there. The
        // order matters because the nudge must run after the jump.
        cardRecyclerView?.scrollToPosition(position)
        cardRecyclerView?.smoothScrollBy(1, 0)
    }

    fun getCurrentCardPosition() : Int {
        // Prefers the first fully visible card. If none is fully visible, for example two half
        // cards, it takes the first partly visible one. An empty list gives -1 twice and falls
        // back to 0.
        val layoutManager = cardRecyclerView?.layoutManager as LinearLayoutManager?
        var curPosition = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1
        if (curPosition < 0) {
            curPosition = layoutManager?.findFirstVisibleItemPosition() ?: -1
        }
        if (curPosition < 0) {
            curPosition = 0
        }
        return curPosition
    }

    open fun notifyCardDataChanged(notifyStartIndex: Int) {
        cardAdapter?.updateDataList(cardListDataSource?.textCardList!!, notifyStartIndex)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onDetailListPause(event: DetailTextCardListPauseEvent) {
        if (cardAdapter != null) {
            if (cardListDataSource?.curIndex!! >= 0) {
                val currentPosition = getCurrentCardPosition()
                if (currentPosition != cardListDataSource?.curIndex!!) {
                    if (cardListDataSource?.curIndex!! >= cardAdapter?.getItemCount()!!) {
                        notifyCardDataChanged(cardAdapter?.getItemCount()!!)
                    }
                    scrollToPosition(cardListDataSource?.curIndex!!)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCollectCardEvent(textCardEvent: CollectTextCardEvent) {
        // This handler, like the comment and like handlers, refreshes only the card currently on
        // screen, as found by getCurrentCardPosition, not a card taken from the event.
        cardAdapter?.notifyItemChanged(getCurrentCardPosition())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivenNewCommentEvent(commentEvent: NewCommentEvent) {
        cardAdapter?.notifyItemChanged(getCurrentCardPosition())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveNewLikeEvent(likeEvent: NewLikeEvent) {
        cardAdapter?.notifyItemChanged(getCurrentCardPosition())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDeleteTextCardEvent(deleteCardEvent: DidDeleteCardEvent) {
        // Deletion and edit events pass the event's own card to the adapter instead of using the
        // on-screen position.
        cardAdapter?.onDeleteCard(deleteCardEvent.textCard)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEditCardEvent(textCardEvent: DidEditCardEvent) {
        cardAdapter?.onUpdateCard(textCardEvent.textCard)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransTextCard(event: DidTransTextCardEvent) {
        // A transformed card triggers a full redraw of the card list.
        cardAdapter?.notifyDataSetChanged()
    }
}

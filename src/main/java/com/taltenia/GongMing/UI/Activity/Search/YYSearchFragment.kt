/*
 * Runs a search page with two result lists: a horizontal, snapping card list and a vertical user
 * list, switched by two tabs. In MyCard mode the tabs are hidden and only cards are searched. A
 * keyboard search action goes to onSearch, which routes to searchCard or searchUser. Those store
 * the keyword on the matching data source and dispatch an async action that receives this
 * fragment. Paging uses loading and no-more flags: the card flags live on cardListDataSource and
 * the user flags on userAdapter. The tryXLoadMore methods set these flags, and the onXLoadMore
 * callbacks clear them. EventBus subscribers keep the card list in step with changes made in the
 * detail page and elsewhere. searchType must be set before onCreateView, because the view setup
 * reads it.
 */
package com.taltenia.GongMing.UI.Activity.Search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CollectTextCardEvent
import com.taltenia.GongMing.Beans.DetailTextCardListPauseEvent
import com.taltenia.GongMing.Beans.DidDeleteCardEvent
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.DidTransTextCardEvent
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.NewCommentEvent
import com.taltenia.GongMing.Beans.NewLikeEvent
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
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.context.ContextUtils

class YYSearchFragment : YYTitleFragment() {
    var rootView: ViewGroup? = null
    private var searchEditText: EditText? = null
    private var cancelButton: TextView? = null
    internal var cardRecyclerView: RecyclerView? = null
    internal var userRecyclerView: RecyclerView? = null
    private var cardLayoutManager: LinearLayoutManager? = null
    private var userLayoutManager: LinearLayoutManager? = null
    internal var cardAdapter: CommonCardListAdapter? = null
    internal var userAdapter: UserListAdapter? = null
    /**
     * The detail page receives this same data source through IntentExtraManager, so its curIndex
     * and textCardList are shared between the detail page and this list.
     */
    internal var cardListDataSource = TagTextCardListDataSource()
    internal var userListDataSource = UserListDataSource()
    /**
     * Makes the delayed keyboard focus in onResume happen only on the first resume, not each time
     * the user returns from a child activity.
     */
    private var isFirstInit = true
    /**
     * Holds one of the companion constants. It decides which list a search fills and which URL
     * searchCardUrl returns. Tab clicks overwrite it, but only for the Card and User modes.
     */
    var searchType = SearchType_Card
    val atLeaseCardCount = 3

    internal var cardTab: TextView? = null
    internal var userTab: TextView? = null
    private var dotLoadingView: YYDotLoading? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Flags the data source for own-card search before anything can trigger a search in MyCard
        // mode.
        if (searchType == SearchType_MyCard) {
            cardListDataSource.isVipCardSearch = true
        }
        rootView = inflater.inflate(R.layout.fragment_search, container, false) as ViewGroup
        cardRecyclerView = rootView?.findViewById(R.id.search_card_list)
        userRecyclerView = rootView?.findViewById(R.id.search_user_list)
        // The card list scrolls horizontally, one card per snap position (see SnapCenterHelper
        // below).
        cardLayoutManager = HomeTextCardListLayout(context)
        cardLayoutManager?.setOrientation(LinearLayoutManager.HORIZONTAL)
        cardRecyclerView?.layoutManager = cardLayoutManager
        userLayoutManager = LinearLayoutManager(context)
        userLayoutManager?.setOrientation(LinearLayoutManager.VERTICAL)
        userRecyclerView?.setLayoutManager(userLayoutManager)
        // Load more once the last item has become visible
        cardRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on every scroll-state change, not only when scrolling stops. It only checks
            // lists with more than two items. Paging starts when the last visible index equals the
            // last item: for example, with 10 items it starts when lastVisible is 9.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val dataCount = recyclerView.adapter?.itemCount!!
                if (dataCount > 2) {
                    val lastVisible = cardLayoutManager?.findLastVisibleItemPosition()
                    val childCount = cardLayoutManager?.getChildCount()!!
                    if ((lastVisible != null && lastVisible == dataCount - 1) && childCount > 0) {
                        if (!cardListDataSource.isLoadingMore) {
                            tryCardLoadMore()
                        }
                    }
                }
            }
        });
        // Same paging trigger as the card list, except that the loading flag is read from
        // userAdapter rather than from the data source.
        userRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val dataCount = recyclerView.adapter?.getItemCount()
                if (dataCount!! > 2) {
                    val lastVisible = userLayoutManager?.findLastVisibleItemPosition()
                    val childCount = userLayoutManager?.getChildCount()!!
                    if ((lastVisible != null && lastVisible == dataCount - 1) && childCount > 0) {
                        if (userAdapter != null) {
                            if (!userAdapter?.isLoadingMore!!) {
                                tryUserLoadMore()
                            }
                        }
                    }
                }
            }
        })

        // The adapter is built on the data source's own textCardList object, so later changes go
        // through notifyCardDataChanged or adapter methods.
        cardAdapter = CommonCardListAdapter(cardListDataSource.textCardList)
        cardAdapter?.onClickItem = { onClickItem(it) }
        cardAdapter?.onClickComment = { onClickComment(it) }
        cardAdapter?.onClickCollect = { onClickCollect(it) }
        cardAdapter?.onClickCardJumpButton = { onClickCardJumpButton(it) }
        cardAdapter?.onClickAvatar = { onClickAvatar(it) }
        cardAdapter?.onClickBook = { book ->
            YYOpenApi.openBook(book, this@YYSearchFragment, false)
        }
        cardRecyclerView?.adapter = cardAdapter
        // Marks the user data source as search results before it is attached to the adapter.
        userListDataSource.type = UserListType.Search
        userAdapter = UserListAdapter()
        userAdapter?.dataSource = userListDataSource
        userRecyclerView?.adapter = userAdapter
        // Hands the tapped user to UserCenterActivity under that activity's name key in
        // IntentExtraManager, then starts it. A null user does nothing.
        userAdapter?.onClickAvatar = { user ->
            user?.let {
                IntentExtraManager.addExtra("UserCenterActivity", it)
                val intent = Intent(activity, UserCenterActivity::class.java)
                startActivity(intent)
            }
        }
        // Snaps the horizontal card list so that one card settles in the center.
        // getCurrentCardPosition depends on this layout.
        SnapCenterHelper().attachToRecyclerView(cardRecyclerView)
        cardTab = rootView?.findViewById(R.id.search_tab_card)
        userTab = rootView?.findViewById(R.id.search_tab_user)
        // Switching tabs reruns the search with the raw field text. Unlike onSearch, it does not
        // trim the text, check for blank, debounce, hide the keyboard or show the loading dots.
        cardTab?.onClick {
            searchType = SearchType_Card
            cardRecyclerView?.visibility = View.VISIBLE
            userRecyclerView?.visibility = View.GONE
            searchCard(searchEditText?.getText()?.toString() ?: "")
        }
        userTab?.onClick {
            searchType = SearchType_User
            cardRecyclerView?.visibility = View.GONE
            userRecyclerView?.visibility = View.VISIBLE
            searchUser(searchEditText?.getText()?.toString() ?: "")
        }

        // Own-card search has no user results, so the tab bar is hidden in that mode.
        if (searchType == SearchType_MyCard) {
            rootView?.findViewById<ViewGroup>(R.id.search_tab_wrap)?.setVisibility(View.GONE)
        }
        cancelButton = rootView?.findViewById(R.id.yy_search_cancel)
        cancelButton?.onClick {
            closeKeyBoard()
            activity?.finish()
        }
        searchEditText = rootView?.findViewById(R.id.search_input_text)
        // Reacts only to the IME search action. The keyword is trimmed, blank input is ignored,
        // and presses within 200 ms of the last one are dropped by FastClickUtils. Returning false
        // leaves the event to the editor's default handling.
        searchEditText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val keyword = searchEditText?.getText()?.toString()?.trim()
                    if (keyword != null && !keyword.isBlank() && !FastClickUtils.isFastClick(200)) {
                        onSearch(keyword)
                    }
                }
                return false
            }
        })
        if (searchType == SearchType_MyCard) {
            searchEditText?.setHint("搜索我创建/收藏的卡片")
        }
        MobclickAgent.onEvent(ContextUtils.getAppContext(), "EnterSearchPage") //页面事件
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Focus is delayed by 100 ms after the first resume, and only if the field exists and is
        // visible. Later resumes do not pop the keyboard up again.
        if (isFirstInit) {
            if (searchEditText != null && searchEditText?.visibility == View.VISIBLE) {
                asyncUIDelay({
                    focusEditText(searchEditText!!)
                }, 100)
            }
            isFirstInit = false
        }
    }

    /**
     * Focuses the field, puts the cursor after the existing text, then asks for the soft keyboard.
     * Nothing happens if the activity or the input service is unavailable.
     */
    private fun focusEditText(editText: EditText) {
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputManager != null) {
            editText.requestFocus()
            editText.setSelection(editText.text.length)
            inputManager.showSoftInput(editText, 0)
        }
    }

    /**
     * Chooses the endpoint for card searches: the own-card URL in MyCard mode, otherwise the
     * general search URL.
     */
    fun searchCardUrl(): String{
        if (searchType == SearchType_MyCard) {
            return YYHttpRequestUtils.url_SearchMyCard
        }
        return YYHttpRequestUtils.url_Search
    }

    /**
     * Entry point for submitted keywords. It hides the keyboard and starts the loading dots before
     * dispatching, and MyCard mode takes the card path. Any other searchType value still hides the
     * keyboard and shows the dots but runs no search.
     */
    fun onSearch(searchWord: String) {
        closeKeyBoard()
        showDotloading(true)
        if (searchType == SearchType_Card) {
            searchCard(searchWord)
        } else if (searchType == SearchType_User) {
            searchUser(searchWord)
        } else if (searchType == SearchType_MyCard) {
            searchCard(searchWord)
        }
    }

    /**
     * The keyword is stored on the data source before the action is dispatched with this fragment.
     * The analytics event name tells own-card searches apart from general card searches.
     */
    fun searchCard(searchWord: String) {
        cardListDataSource.searchWord = searchWord
        asyncDispatch(SearchCardAction(this))
        MobclickAgent.onEvent(ContextUtils.getAppContext(), if (searchType == SearchType_MyCard) "DoSearch_MyCard" else "DoSearch_Card")
    }

    fun searchUser(searchWord: String) {
        userListDataSource.searchWord = searchWord
        asyncDispatch(SearchUserAction(this))
        MobclickAgent.onEvent(ContextUtils.getAppContext(), "DoSearch_User")
    }

    /**
     * Does nothing once no more data is flagged or while a request is running. The loading flag is
     * set before dispatching, so further scroll events cannot start a second request until
     * onCardLoadMoreSuccess or onCardLoadMoreFailed clears it.
     */
    fun tryCardLoadMore() {
        if (!cardListDataSource.noMoreData) {
            if (!cardListDataSource.isLoadingMore) {
                cardListDataSource.isLoadingMore = true
                onCardLoadMore()
            }
        }
    }

    fun onCardLoadMore() {
        asyncDispatch(CardLoadMoreTask(this))
    }

    fun onCardLoadMoreFailed() {
        cardListDataSource.isLoadingMore = false
    }

    fun onCardLoadMoreSuccess() {
        cardListDataSource.isLoadingMore = false
    }

    /**
     * Sets the end marker on both the data source and the adapter. After this, tryCardLoadMore
     * returns without dispatching.
     */
    fun onCardNoMoreData() {
        cardListDataSource.noMoreData = true
        cardAdapter?.noMoreData = true
    }

    /**
     * Same guard as tryCardLoadMore, but both flags live on userAdapter. This assumes onCreateView
     * has already created the adapter.
     */
    fun tryUserLoadMore() {
        if (!userAdapter!!.noMoreData) {
            if (!userAdapter!!.isLoadingMore) {
                userAdapter!!.isLoadingMore = true
                onUserLoadMore()
            }
        }
    }

    fun onUserLoadMore() {
        asyncDispatch(UserLoadMoreAction(this))
    }

    fun onUserLoadMoreFailed() {
        userAdapter!!.isLoadingMore = false
    }

    fun onUserLoadMoreSuccess() {
        userAdapter!!.isLoadingMore = false
    }

    fun onUserNoMoreData() {
        userAdapter?.noMoreData = true
    }

    /**
     * Showing always creates a new loading view on rootView and first cancels any previous one
     * still on screen, so only one stays visible. Passing false cancels the current one, if any.
     */
    internal fun showDotloading(show: Boolean) {
        if (show) {
            if (dotLoadingView != null && dotLoadingView!!.isShowingOnScreen()) {
                dotLoadingView?.cancel(true)
            }
            dotLoadingView = YYDotLoading(this.context)
            dotLoadingView?.setBgTransParent(false)
            dotLoadingView?.startLoading(rootView)
        } else {
            dotLoadingView?.cancel(true)
        }
    }

    /**
     * Always reports the click as handled. A card with a non-empty jumpurl and a jumpbuttontext
     * that is present but empty opens the web page. Any other card records its index (indexOf
     * gives -1 for a card not in the list) and opens the detail page with the shared data source.
     */
    fun onClickItem(textCard: BaseTextCard?): Boolean {
        // Cards with a jump url but no jump button text open the web page directly
        if (textCard != null && textCard.jumpurl != null && textCard.jumpurl!!.length > 0 && textCard.jumpbuttontext?.isEmpty() == true) {
            openWebPage(textCard.jumpurl!!)
            return true
        }
        cardListDataSource.curIndex = cardListDataSource.textCardList.indexOf(textCard)
        IntentExtraManager.addExtra("DetailTextCardActivity", cardListDataSource)
        startActivity(Intent(activity, DetailTextCardActivity::class.java))
        return true
    }

    fun onClickAvatar(textCard: BaseTextCard?) {
        if (textCard != null && textCard.creator != null) {
            IntentExtraManager.addExtra("UserCenterActivity", textCard.creator!!)
            startActivity(Intent(activity, UserCenterActivity::class.java))
        }
    }

    private fun openWebPage(url: String) {
        val dataSource = YYWebPageDataSource()
        dataSource.url = url
        IntentExtraManager.addExtra("YYWebPageActivity", dataSource)
        startActivity(Intent(activity, YYWebPageActivity::class.java))
    }

    /**
     * Opens any non-null jumpurl, including an empty one. The URL reaches YYWebPageActivity
     * through a fresh YYWebPageDataSource in IntentExtraManager.
     */
    fun onClickCardJumpButton(textCard: BaseTextCard?) {
        if (textCard?.jumpurl == null) {
            return
        }
        val dataSource = YYWebPageDataSource()
        dataSource.url = textCard.jumpurl!!
        IntentExtraManager.addExtra("YYWebPageActivity", dataSource)
        startActivity(Intent(activity, YYWebPageActivity::class.java))
    }

    fun onClickCollect(textCard: BaseTextCard?) {
        YYOpenApi.onClickCollect(textCard, this)
    }

    fun onClickComment(textCard: BaseTextCard?) {
        YYOpenApi.onClickComment(textCard, this)
    }

    /**
     * Passes the card to YYOpenApi.doLikeCard with a null second argument and returns its result.
     */
    fun onClickLike(textCard: BaseTextCard?): Boolean {
        return YYOpenApi.doLikeCard(textCard, null)
    }

    /**
     * After jumping to the position, the list is scrolled horizontally by one pixel so that it
     * goes through a real scroll rather than resting on the bare jump.
     */
    fun scrollToPosition(position: Int) {
        if (cardRecyclerView != null) {
            cardRecyclerView?.scrollToPosition(position)
            cardRecyclerView?.smoothScrollBy(1, 0)
        }
    }

    /**
     * Prefers the first fully visible card and falls back to the first partly visible one; if
     * neither exists, it returns 0. For example, with card 4 half on screen and card 5 fully
     * visible, it returns 5. With no cards laid out, both lookups give -1, so it returns 0.
     */
    fun getCurrentCardPosition(): Int {
        var findCompletelyPosition = -1
        var position = -1
        if (cardRecyclerView != null) {
            val layoutManager = (cardRecyclerView!!.getLayoutManager() as LinearLayoutManager?)
            if (layoutManager != null) {
                findCompletelyPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
            }
            if (findCompletelyPosition < 0) {
                if (layoutManager != null) {
                    position = layoutManager.findFirstVisibleItemPosition()
                }
            } else {
                position = findCompletelyPosition
            }
        }
        return if(position < 0) 0 else position
    }

    open fun notifyCardDataChanged(notifyStartIndex: Int) {
        cardAdapter?.updateDataList(cardListDataSource.textCardList, notifyStartIndex)
    }

    /**
     * Runs when the detail page pauses, and only after a card was opened (curIndex at least 0). If
     * the user paged to another card there, the list follows. When curIndex is past the adapter's
     * count, for example 12 with 10 items, the adapter is first updated from index 10 so that the
     * later cards exist, then the list scrolls to 12.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onDetailListPause(event: DetailTextCardListPauseEvent) {
        if (cardAdapter != null && cardListDataSource.curIndex >= 0) {
            if (getCurrentCardPosition() != cardListDataSource.curIndex) {
                if (cardListDataSource.curIndex >= cardAdapter!!.itemCount) {
                    notifyCardDataChanged(cardAdapter!!.itemCount)
                }
                scrollToPosition(cardListDataSource.curIndex)
            }
        }
    }

    /**
     * Collect, comment and like events refresh only the card currently at the center position, not
     * the card named in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCollectCardEvent(textCardEvent: CollectTextCardEvent) {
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

    /**
     * Removal and in-place update of a card are left to the adapter, which locates the card from
     * the event's textCard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDeleteTextCardEvent(deleteCardEvent: DidDeleteCardEvent) {
        cardAdapter?.onDeleteCard(deleteCardEvent.textCard)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEditCardEvent(textCardEvent: DidEditCardEvent) {
        cardAdapter?.onUpdateCard(textCardEvent.textCard)
    }


    /**
     * Any card transfer redraws the whole card list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransTextCard(event: DidTransTextCardEvent) {
        cardAdapter?.notifyDataSetChanged()
    }

    /**
     * Search-type codes: 0 for cards, 1 for users, 2 for own cards. The getters expose the private
     * values so that callers can set searchType before the view is created.
     */
    companion object {
        private val SearchType_Card = 0
        private var SearchType_User = 1
        private var SearchType_MyCard = 2

        fun getSearchType_Card(): Int {
            return SearchType_Card
        }

        fun getSearchType_User(): Int {
            return SearchType_User
        }

        fun getSearchType_MyCard(): Int {
            return SearchType_MyCard
        }
    }
}

/*
 * Hosts a pull-to-refresh, endlessly scrolling user list whose contents and kind come from
 * dataSource. Pulling down calls onRefresh and reaching the last item calls tryLoadMore; both send
 * a request from a background task through UserListDispatcher, with handler objects that later
 * write into dataSource and notify the adapter on the UI queue. The adapter's isLoadingMore flag,
 * set by tryLoadMore and cleared by onLoadMoreSuccess or onLoadMoreFailed, allows one load-more at
 * a time, and noMoreData stops further loads. Fans lists also offer removing a follower by long
 * press.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterActivity
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrUIHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.header.StoreHouseHeader
import com.taltenia.GongMing.UI.Component.PtrRefresh.indicator.PtrIndicator
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils

class UserListFragment : YYTitleFragment() {

    var layoutManager: LinearLayoutManager? = null
    var recyclerView: RecyclerView? = null
    var ptrFrameLayout: PtrFrameLayout? = null
    var adapter: UserListAdapter? = null
    var selectedUser: User? = null
    /**
     * Set after a profile is opened from the shield list, so onResume can drop users who are no
     * longer shielded.
     */
    var needReloadShieldList = false
    var popupWindow: ListPopupWindow? = null
    var rootView: ViewGroup? = null
    /**
     * Read throughout onCreateView, so it has to be assigned before the view is created; when it
     * is null the back button is added and the adapter gets no source.
     */
    var dataSource: UserListDataSource? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_userlist, container, false)
        rootView = view as ViewGroup

        if (dataSource?.type != UserListType.Search)
        {
            setAddBackButton(true)
        }

        val r = rootView!!

        this.addTitleViewToRoot(r)

        recyclerView = r.findViewById(R.id.ul_recyclerview)
        ptrFrameLayout = r.findViewById<PtrFrameLayout>(R.id.store_house_ptr_frame)!!

        layoutManager = LinearLayoutManager(this.context)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val total = recyclerView.adapter?.itemCount!!
                // The check runs on each scroll state change and fires when the last visible
                // position is the final item; with 15 items, showing position 14 triggers it.
                // Lists of two or fewer items never trigger it.
                if (total > 2) {
                    val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition()!!
                    val totalChildCount = layoutManager?.childCount!!
                    if (lastVisibleItemPosition == total - 1 && totalChildCount > 0) {
                        if (adapter != null && !adapter?.isLoadingMore!!) {
                            tryLoadMore()
                        }
                    }
                }
            }
        })

        adapter = UserListAdapter()


        adapter?.dataSource = dataSource

        adapter?.onClickAvatar = { user ->
            if (user != null) {
                val key = "UserCenterActivity"
                IntentExtraManager.addExtra(key, user)
                val intent = Intent(this@UserListFragment.activity, UserCenterActivity::class.java)
                startActivity(intent)

                // Marks the shield list for re-filtering in onResume once the user returns from
                // the profile screen.
                if (dataSource?.type == UserListType.Shield) {
                    needReloadShieldList = true
                }
            }
        }

        adapter?.onLongPressItem = { user, itemView ->
            if (user != null) {

                // Only fans lists react to a long press; the chosen user is kept in selectedUser
                // for deleteFollower.
                if (dataSource?.type == UserListType.Fans)
                {
                    selectedUser = user
                    this.showDeleteMenu(itemView)
                }
            }
        }



        recyclerView?.adapter = adapter
        ptrFrameLayout?.attachToRecyclerView(recyclerView)

        val header = StoreHouseHeader(context)
        header.setPadding(0, UIUtils.dip2Px(10), 0, 0)
        header.initWithStringArray(R.array.pullRefreshRect)

        val sHouseHeader = header
        ptrFrameLayout!!.setDurationToCloseHeader(3000)
        ptrFrameLayout!!.setHeaderView(sHouseHeader, true)
        ptrFrameLayout!!.addPtrUIHandler(sHouseHeader)
        ptrFrameLayout!!.addPtrUIHandler(object : PtrUIHandler {
            override fun onUIPositionChange(frame: PtrFrameLayout, isUnderTouch: Boolean, status: Byte, ptrIndicator: PtrIndicator) {

            }

            override fun onUIReset(frame: PtrFrameLayout) {

            }

            override fun onUIRefreshPrepare(frame: PtrFrameLayout) {

            }

            override fun onUIRefreshBegin(frame: PtrFrameLayout) {

            }

            override fun onUIRefreshComplete(frame: PtrFrameLayout) {

            }
        })
        ptrFrameLayout!!.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                onRefresh()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return true
            }
        })

        if (dataSource?.autoRefresh == true)
        {
            // Cleared first so that a later onCreateView with the same data source does not
            // auto-refresh again; the refresh itself is posted with a delay of 100.
            dataSource?.autoRefresh = false
            asyncUIDelay({
                ptrFrameLayout?.autoRefresh(true, 300)
            }, 100L)
        }

        return attachToSwipeBack(rootView)
    }

    override fun onResume() {
        super.onResume()

        if (this.needReloadShieldList) {
            if (dataSource?.type == UserListType.Shield) {
                this.needReloadShieldList = false
                // Removes entries that are no longer shielded and redraws the whole list; the flag
                // is only cleared for shield lists.
                dataSource?.clearNoShieldUser()
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun getTitleContent(): String {
        return dataSource?.title ?: ""
    }

    private fun showDeleteMenu(view: View?) {

        if (this.activity != null && view != null) {

            // A new popup is built for each long press and kept in popupWindow so deleteFollower
            // can dismiss it.
            this.popupWindow = ListPopupWindow(UIUtils.getContext())

            this.popupWindow?.anchorView = view

            val list = listOf("移除该粉丝")
            val itemLayoutId = if (YanNightModeManager.isNight()) R.layout.ui_popup_itemview_night else R.layout.ui_popup_itemview


            val adapter = ArrayAdapter<String>(UIUtils.getContext(), itemLayoutId, list.toTypedArray())
            this.popupWindow?.setAdapter(adapter)
            this.popupWindow?.width = UIUtils.dip2Px(140)
            this.popupWindow?.height = ListPopupWindow.WRAP_CONTENT
            this.popupWindow?.isModal = true
            // The offset is half the width left beside the popup: a 1080 px screen and a 420 px
            // popup give 330.
            this.popupWindow?.horizontalOffset = (UIUtils.screenWidth - popupWindow?.width!!) / 2

            popupWindow?.verticalOffset = UIUtils.dip2Px(-10)

            // Position 0 is the only entry, the remove option.
            this.popupWindow?.setOnItemClickListener { _, _, i, _ ->
                if (i == 0) {
                    this@UserListFragment.deleteFollower()
                }
            }

            this.popupWindow?.show()


        }
    }

    private fun deleteFollower() {
        popupWindow?.dismiss()
        // The user is captured now so the success callback removes the user the request was sent
        // for, even if selectedUser changes before the response.
        val user = selectedUser
        if (selectedUser != null && selectedUser?.uid != null)
        {
            val map = hashMapOf<String, Any>("fid" to selectedUser?.uid!!)

            YYHttpRequestUtils.postRequestForRspBody(
                YYHttpRequestUtils.url_RemoveFollower,
                YYHttpRequestUtils.BASE_URL,
                map,
                {
                    asyncUI {
                        // Removal runs on the UI queue, where the adapter reads the list, and is
                        // followed by a full redraw.
                        if (user != null && dataSource?.userList != null) {
                            dataSource?.userList?.remove(user)
                            adapter?.notifyDataSetChanged()

                        }
                    }

                },
                { _, errString ->
                    asyncUI {
                        // Failures only show the error text; the list is left unchanged.
                        val context = UIUtils.getContext()
                        val toast = YYToast.makeText(context, errString, 1000)
                        toast.show()

                    }
                }
            )
        }
    }


    fun onRefresh() {
        // The request is started from a background task, and new handler instances are created for
        // each call, each holding this fragment.
        asyncDispatch {
            UserListDispatcher.refreshUserList(this, RefreshResponseHandler(this), RefreshFailureHandler(this))
        }
    }

    open fun onLoadMore() {
        // Mirrors onRefresh with the load-more handlers, which end by calling onLoadMoreSuccess or
        // onLoadMoreFailed to release the loading flag.
        asyncDispatch {
            UserListDispatcher.loadMoreUserList(this, LoadMoreResponseHandler(this), LoadMoreFailureHandler(this))
        }
    }

    open fun tryLoadMore() {

        // Once noMoreData is set, this method starts no further load-more requests.
        if (adapter!!.noMoreData) {
            return
        }

        if (adapter!!.isLoadingMore) {
            return
        }

        // The flag is set before dispatching so scroll events during the request are ignored by
        // this check and by the scroll listener.
        adapter!!.isLoadingMore = true

        onLoadMore()
    }

    fun onLoadMoreFailed() {
        adapter!!.isLoadingMore = false
    }

    fun onLoadMoreSuccess() {
        adapter!!.isLoadingMore = false
    }

    fun onNoMoreData() {
        // Set by both response handlers when a page has fewer than 10 users or, for load-more,
        // when the parsed response is null.
        adapter!!.noMoreData = true
    }
}

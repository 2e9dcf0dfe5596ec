/*
 * Binds a UserListDataSource's users to RecyclerView rows and adds one footer row after them,
 * which shows loading dots or an end text. Every count and bind reads dataSource.userList
 * directly, so set dataSource first and notify the adapter after the list or noMoreData changes.
 * In Shield-type lists, tapping a row opens an action sheet that calls YYOpenApi.shieldUser and
 * then drops the user. In other lists, taps and long presses go to the onClickAvatar and
 * onLongPressItem callbacks.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Home.LoadMoreCardViewHolder
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.Utils.UIUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class UserListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * getItemViewType returns these codes, and onCreateViewHolder switches on them.
         */
        val ViewType_User = 0
        var ViewType_LoadMore = 1
            private set
    }

    /**
     * Created from the first parent's context and reused for every later row.
     */
    private var mInflater: LayoutInflater? = null

    // caller should set this value first
    var dataSource: UserListDataSource? = null

    // load more
    var noMoreData = false
    var isLoadingMore = false

    // events
    var onClickAvatar: ((user: User?) -> Unit)? = null
    var onLongPressItem: ((user: User?, itemView: View) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.context)
        }

        // load more
        if(viewType == ViewType_LoadMore) {
            // The view is inflated without a parent, so explicit params give the footer full width
            // and the st_item_height height.
            val view = mInflater?.inflate(R.layout.ui_shorttextcard_loadmore, null)
            val height = UIUtils.getContext().resources.getDimension(R.dimen.st_item_height).toInt()
            val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
                )
            view?.layoutParams = layoutParams

            val holder = LoadMoreCardViewHolder(view!!)
            // The end text starts empty, and onBindViewHolder replaces it only for Shield lists.
            holder.dotLoading.setNoMoreDataText("")
            return holder
        }

        // general item
        val view = mInflater?.inflate(R.layout.ui_user_list_item, null)

        if (view != null) {
            return UserListItemViewHolder(view)
        }

        // Reached only when inflation yields no view.
        throw NullPointerException()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // load more
        if (holder is LoadMoreCardViewHolder) {
            // Only Shield lists get their own end text: one message for an empty list and "- End
            // -" otherwise. Other list types keep the empty text.
            if (noMoreData) {
                if (dataSource?.type == UserListType.Shield) {
                    if (dataSource?.userList?.isEmpty() == true) {
                        holder.dotLoading.setNoMoreDataText("无屏蔽用户")
                    } else {
                        holder.dotLoading.setNoMoreDataText("- End -")
                    }
                }
                holder.dotLoading.noMoreData()
            } else {
                holder.dotLoading.startLoading()
            }
            return
        }

        // user item
        val user = dataSource?.userList?.get(position)
        val viewHolder = holder as UserListItemViewHolder

        if (dataSource?.type == UserListType.Shield) {
            // click item to show the remove action
            viewHolder.itemView?.onClick {
                val item = YYActionSheetItem().let {
                    // title
                    it.title = "${if (viewHolder.user?.shield == 1) { "取消屏蔽"} else { "取消拉黑" }}「${viewHolder.user?.shortName}」"
                    // Tag 100 lets onClickActionSheetItem recognise this single item.
                    it.tag = 100
                    it
                }
                val actionSheet = YYActionSheet(UIUtils.getContext(), arrayListOf(item))
                actionSheet.onClickActionSheetItem = { actionSheetItem ->
                    if (actionSheetItem.tag == 100) {
                        viewHolder.user?.let {thisUser ->
                            YYOpenApi.shieldUser(thisUser, false, thisUser.shield) {
                                // Runs in shieldUser's completion lambda. The user is removed from
                                // userList by object and every row is redrawn.
                                dataSource?.userList?.remove(thisUser)
                                notifyDataSetChanged()
                            }
                        }
                    }
                }

                val rootView = viewHolder.itemView.rootView
                // If the root view is not a ViewGroup, no sheet is shown and the tap has no
                // effect.
                if (rootView is ViewGroup) {
                    actionSheet.showInView(viewHolder.itemView.rootView as ViewGroup)
                }
            }

            // click avatar image
            viewHolder.avatarImageView?.onClick {
                onClickAvatar?.invoke(user)
            }

        } else {
            // click item
            viewHolder.itemView?.setOnClickListener {
                onClickAvatar?.invoke(user)
            }
            // long press item
            viewHolder.itemView?.setOnLongClickListener {
                onLongPressItem?.invoke(user, viewHolder.itemView)
                // Returning true marks the long press as consumed, so no click follows it.
                true
            }
        }

        // A null user leaves the row with whatever data it showed before.
        if (user != null) {
            viewHolder.fillData(user, dataSource?.type == UserListType.Shield)
        }
    }

    /**
     * Row count is the number of users plus one footer. For example, 5 users give 6 rows. An empty
     * Shield list gives 1, the footer alone; any other empty or missing list gives 0.
     */
    override fun getItemCount(): Int {
        dataSource?.apply {
            if (userList?.size == 0) {
                return if (type == UserListType.Shield) 1 else 0
            }
            userList?.let {
                return it.size + 1
            }
        }
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        // The last row is the footer. For example, with 5 users, position 5 is LoadMore. An empty
        // Shield list has one row, at position 0, and it is the footer.
        if (position == itemCount - 1) {
            return ViewType_LoadMore
        }
        return ViewType_User
    }

}

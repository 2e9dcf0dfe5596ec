/*
 * Shows the current list of a NoticeFragmentDataSource in a RecyclerView, with a load-more footer
 * after the items. getItemCount adds one row to any non-empty list, and getItemViewType makes the
 * last position the footer and picks one-line or two-line style for the others. onCreateViewHolder
 * inflates a holder for each view type. onBindViewHolder passes the click callbacks on and fills
 * each holder from whichever list curDataList returns. The caller sets noMoreData, which picks the
 * footer's state each time the footer is bound.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.Beans.Notice
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.notiType_Follow
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Home.LoadMoreCardViewHolder
import com.taltenia.GongMing.Utils.UIUtils

open class NoticeListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created from the first parent's context and reused for every later holder.
     */
    private var mInflater : LayoutInflater? = null
    var dataSource : NoticeFragmentDataSource? = null
    var isLoadingMore = false
    var noMoreData = false

    var onClickTextCard : ((BaseTextCard?) -> Unit)? = null
    var onClickBook : ((Book?) -> Unit)? = null
    var onClickAvatar : ((User?) -> Unit)? = null
    var onLongPressItem : ((Notice, View) -> Unit)? = null

    /**
     * View-type ids that getItemViewType returns and onCreateViewHolder reads back.
     */
    companion object {
        val ViewType_TwoLine = 0
        var ViewType_OneLine = 1
            private set
        var ViewType_LoadMore = 2
            private set
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (mInflater == null)
        {
            mInflater = LayoutInflater.from(parent.context)
        }

        return if (viewType == ViewType_LoadMore) {
            // The footer is inflated without a parent, so its layout params are built here: full
            // width, with the st_item_height dimension as height.
            var cell = mInflater?.inflate(R.layout.ui_shorttextcard_loadmore,null)
            val context = UIUtils.getContext()
            val cellHeight = context.resources.getDimension(R.dimen.st_item_height).toInt()
            var lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                cellHeight
            )
            cell?.layoutParams = lp
            val viewHolder = cell?.let { LoadMoreCardViewHolder(it) } ?: throw NullPointerException()
            viewHolder.dotLoading.setNoMoreDataText("")
            viewHolder
        } else {
            var cell = mInflater?.inflate(R.layout.ui_notice_item,null,)
            val viewHolder = cell?.let { NoticeListViewHolder(it) } ?: throw NullPointerException()
            // Only ViewType_OneLine gets the one-line style; ViewType_TwoLine gets the other
            // style.
            viewHolder.setOneLineStyle(viewType == ViewType_OneLine)
            viewHolder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadMoreCardViewHolder) {

            // Each bind shows either the no-more-data state or the loading animation, as
            // noMoreData says.
            if (noMoreData) {
                holder.dotLoading.noMoreData()
            } else {
                holder.dotLoading.startLoading()
            }

        } else {
            val viewHolder = (holder as NoticeListViewHolder)
            viewHolder.onClickAvatar = onClickAvatar
            viewHolder.onClickBook = onClickBook
            viewHolder.onClickTextCard = onClickTextCard
            // The current list is found by comparing curDataList() with each list in turn.
            if (dataSource?.curDataList() == dataSource?.noticeList) {
                viewHolder.fillData(dataSource?.noticeList?.get(position)!!)
                // Only notice rows get the long-press callback.
                viewHolder.onLongClickCell = onLongPressItem
            } else if (dataSource?.curDataList() == dataSource?.cardList) {
                viewHolder.fillData(dataSource?.cardList?.get(position) !!)
            } else if (dataSource?.curDataList() == dataSource?.commentList) {
                viewHolder.fillData(dataSource?.commentList?.get(position) !!)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is always the footer; with 3 notices, itemCount is 4 and position 3 is
        // load-more.
        if (position == itemCount - 1) {
            return ViewType_LoadMore
        }
        // When dataSource is null, getItemCount returns 0, so this is not reached with a null data
        // source.
        val list = dataSource?.curDataList() ?: throw NullPointerException()
        if (position < list.size) {
            if (dataSource?.curDataList() == dataSource?.noticeList) {
                // Follow notices take one line; other notices and all card rows take two.
                if (dataSource?.noticeList?.get(position) != null
                    && dataSource?.noticeList?.get(position)?.notitype == notiType_Follow) {
                    return ViewType_OneLine
                }
            } else if (dataSource?.curDataList() == dataSource?.cardList){
                return ViewType_TwoLine
            }
        }
        // Comment rows, and any position past the list, fall back to two lines.
        return ViewType_TwoLine
    }


    override fun getItemCount(): Int {
        if (dataSource?.curDataList() == null) { return 0 }

        // An empty list gives 0 rows, so a footer never shows on its own.
        if (dataSource?.curDataList()?.size == 0) { return 0 }

        // Otherwise the count is size + 1; for example, 5 comments give 6 rows.
        return dataSource?.curDataList()?.size?.plus(1)?:
        throw NullPointerException()
    }
}

/*
 * Adapts a comment list into RecyclerView rows: each entry in the data source's comment list
 * becomes a comment, like, comment-count or "view all hot" row, and one load-more row always
 * follows them. getItemCount and getItemViewType decide the row kind by position and by flags on
 * each Comment. onCreateViewHolder builds the matching holder, and onBindViewHolder fills it and
 * sends taps to the optional callbacks. The like button changes the Comment object itself before
 * it reports the tap, so the list stays the one source of truth for like state.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.UI.Activity.Home.LoadMoreCardViewHolder
import com.taltenia.GongMing.UI.Component.YYSettingItemView
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.UIUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class CommentListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val ViewType_Comment = 0
        var ViewType_Like = 1
            private set
        var ViewType_MoreHotComment = 2    // 用于显示 查看全部精选感悟 的
            private set
        var ViewType_CommentCount = 3      // 用于显示感悟数和同感数
            private set
        var ViewType_LoadMore = 4
            private set
    }

    /**
     * Its commentList is read and changed in place, both here and by insertNewComment.
     */
    var dataSource: CommentActivityDataSource? = null
    /**
     * Chosen when the load-more row is bound: it shows the "no more data" state instead of the
     * loading dots.
     */
    var noMoreData = false
    var isLoadingMore = false
    var onTapMoreHotComment: (() ->Unit)? = null
    var onTapUserAvatar: ((User) -> Unit)? = null
    var onTapCommentContent: ((Comment) -> Unit)? = null
    var onTapZan: ((Comment, hasZaned: Boolean, position: Int) -> Unit)? = null // 这里需要多返回一个position
    var onTapAllComment: (() -> Unit)? = null         // 点击查看全部感悟

    /**
     * Created from the first parent's context and reused for every later row.
     */
    private var mInflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.context)
        }

        // Comment and like rows share one layout, and the holder gets the view type to tell them
        // apart.
        if (viewType == ViewType_Comment || viewType == ViewType_Like) {
            val contentView = mInflater?.inflate(R.layout.ui_comment, null)
            return CommentListViewHolder(contentView!!, viewType)
        } else if (viewType == ViewType_MoreHotComment) {
            val contentView = mInflater?.inflate(R.layout.ui_more_hot_comment, null)
            // It is inflated with a null root, so no layout params come from the XML and they are
            // set here with the standard item height.
            contentView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getContext().resources.getDimension(R.dimen.st_item_height).toInt())
            contentView?.onClick {
                if (onTapMoreHotComment != null) {
                    onTapMoreHotComment?.invoke()
                }
            }
            return MoreHotCommentViewHolder(contentView!!)
        } else if (viewType == ViewType_CommentCount) {
            val contentView = YYSettingItemView(parent.context)
            contentView.setShowBottomLine(true)
            return CommentCountViewHolder(contentView)
        } else {
            val contentView = mInflater?.inflate(R.layout.ui_shorttextcard_loadmore, null)
            contentView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getContext().resources.getDimension(R.dimen.st_item_height).toInt())
            return LoadMoreCardViewHolder(contentView!!)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is CommentListViewHolder) {
            // The row uses the comment at the same position, and the last row is never a comment.
            // If the data source is missing, the !! assertion throws.
            val comment = dataSource?.commentList?.get(position)!!
            holder.fillData(comment)
            holder.avatarImageView?.onClick {
                if (onTapUserAvatar != null) {
                    onTapUserAvatar?.invoke(comment.creator)
                }
            }

            holder.onClickAuthor = {
                if (onTapUserAvatar != null) {
                    onTapUserAvatar?.invoke(it)
                }
            }

            holder.onClickReceiver = {
                if (onTapUserAvatar != null) {
                    onTapUserAvatar?.invoke(it)
                }
            }


            // The click is ignored if it comes within 1000 ms of the last one. A tap on a comment
            // the current user created changes nothing.
            holder.zanButton?.onClick {
                // 防止多次点击赞按钮
                if (!FastClickUtils.isFastClick(1000)) {

                    // 如果是自己点赞自己的感悟，点赞按钮无反应
                    if (comment.creator.uid.equals(AccountManager.getSharedInstance().user.uid)) {
                        return@onClick
                    }

                    // Example: likecnt 3 and hasZaned false become likecnt 4 and hasZaned true,
                    // and the callback gets true.
                    val newHasZaned = !comment.hasZaned
                    if (comment.hasZaned) {
                        comment.likecnt = comment.likecnt - 1
                        comment.hasZaned = false
                    } else {
                        comment.likecnt = comment.likecnt + 1
                        comment.hasZaned = true
                    }

                    // The row is redrawn before the callback, so the change shows at once,
                    // whatever the callback does.
                    holder.updateZan(comment)
                    if (onTapZan != null) {
                        // The position is the one captured when this row was bound.
                        onTapZan?.invoke(comment, newHasZaned, position)
                    }
                }

            }

            holder.itemView.onClick {
                if (onTapCommentContent != null) {

                    onTapCommentContent?.invoke(comment)
                }
            }
        } else if (holder is MoreHotCommentViewHolder) {

        } else if (holder is CommentCountViewHolder) {
            if (dataSource?.textCard != null) {
                // The left text uses justCommentCount, and it gets a trailing colon only when the
                // count is above zero. The right text uses commentcnt.
                holder.settingItemView?.setLeftText(if (dataSource?.textCard!!.justCommentCount > 0) "${dataSource?.textCard!!.justCommentCount} 感悟：" else "0 感悟")
                holder.settingItemView?.setRightText(dataSource?.textCard!!.commentcnt.toString() + " 同感")
            }

            holder.itemView.onClick {
                if (onTapAllComment != null) {
                    onTapAllComment?.invoke()
                }
            }
        } else if (holder is LoadMoreCardViewHolder) {
            if (noMoreData) {
                holder.dotLoading.noMoreData()
            } else {
                holder.dotLoading.startLoading()
            }
        }

    }

    override fun getItemCount(): Int {
        if (dataSource?.commentList == null) {
            return 0
        } else {
            // The extra row is the trailing load-more row. For example, 5 comments give 6 rows and
            // row 5 is load-more, while an empty list shows nothing at all.
            return if (dataSource?.commentList!!.size > 0) (dataSource?.commentList!!.size + 1) else 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This check must come before the list lookup, because the last position is one past the
        // end of commentList.
        if (position == (itemCount - 1)) {
            return ViewType_LoadMore
        }

        val comment = dataSource?.commentList?.get(position)!!

        if (comment.isCommentCountItem) {
            return ViewType_CommentCount
        }

        if (comment.isViewAllHotItem) {
            return ViewType_MoreHotComment
        }

        // A null type or any value other than 0 falls through to the like row.
        if (comment.type != null && comment.type == 0) {
            return ViewType_Comment
        } else {
            return ViewType_Like
        }
    }

    /**  发布新评论后插入dataSource **/
    fun insertNewComment(comment: Comment) {

        // 插在所有item的最前面
        // 如果评论列表里面有 "截止现在共X条感悟" 这个item的时候 就要插在这个item后面

        var index = 0

        // Only the data list changes here, so the rows update after the caller notifies the
        // adapter.
        if (dataSource != null && dataSource!!.commentList != null) {
            for (item in dataSource?.commentList!!) {
                if (item.isCommentCountItem) {
                    index = 1
                }

                // If both markers exist, the one found later in the loop sets the index. For
                // example, with [countItem, hot, hot, viewAllItem, …] the view-all item is at 3,
                // so the new comment goes in at 4.
                if (item.isViewAllHotItem) {
                    index = dataSource?.commentList!!.indexOf(item)
                    index ++    // 如果加了“查看全部热门感悟”的row 那插入index还需要+1
                }
            }

            dataSource?.commentList!!.add(index, comment)
        }
    }
}

/*
 * Binds one comment row in a RecyclerView. The constructor finds the subviews and, for any view
 * type other than the comment type, hides the content text and like button. fillData then loads
 * the creator's avatar, builds the header line with clickable blue names, sets the time and
 * content, and calls updateZan. updateZan is public and redraws only the like count and icon. The
 * two click callbacks are read when a name is tapped, so they can be assigned after binding.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYClickSpan
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.UIUtils

import org.jetbrains.anko.textColor

import bramenix.kyle.library_third.GlideApp

class CommentListViewHolder : RecyclerView.ViewHolder {
    var viewType: Int = CommentListAdapter.ViewType_Comment
    var avatarImageView : ImageView? = null
    var userNameTextView : TextView? = null
    var datetimeTextView : TextView? = null
    var zanCountTextView : TextView? = null
    var zanButton : LinearLayout? = null
    var contentTextView : TextView? = null
    var zanImageView : ImageView? = null

    var comment: Comment? = null
    @JvmOverloads constructor(view: View, viewType: Int = CommentListAdapter.ViewType_Comment): super(view){
        this.initSubViews(view, viewType)
    }

    /**
     * The span lambdas read these fields at tap time, so a callback set after fillData still
     * fires; if it is null, a tap does nothing.
     */
    var onClickAuthor: ((user: User) -> Unit)? = null
    var onClickReceiver: ((user: User) -> Unit)? = null


    private fun initSubViews(view: View, viewType: Int) {
        this.viewType = viewType
        avatarImageView = view.findViewById(R.id.cm_item_avatar)
        userNameTextView = view.findViewById(R.id.cm_item_username)
        datetimeTextView = view.findViewById(R.id.cm_item_datetime)
        zanCountTextView = view.findViewById(R.id.cm_item_zan_count)
        zanButton = view.findViewById(R.id.cm_item_zan_wrapper)
        contentTextView = view.findViewById(R.id.cm_item_content)
        zanImageView = view.findViewById(R.id.cm_item_zan_imageview)

        // fillData only writes the content text when it is visible, so this choice also decides
        // whether content is ever bound.
        if (this.viewType == CommentListAdapter.ViewType_Comment) {
            contentTextView?.visibility = View.VISIBLE
            zanButton?.visibility = View.VISIBLE
        } else {
            contentTextView?.visibility = View.GONE
            zanButton?.visibility = View.GONE
        }

        // Without a LinkMovementMethod, the YYClickSpan ranges in the header would not receive
        // taps.
        userNameTextView?.movementMethod = LinkMovementMethod.getInstance()
    }

    fun fillData(comment: Comment) {
        this.comment = comment

        // Clearing the Glide request stops a recycled row from later showing the previous
        // comment's avatar.
        if (comment.creator?.smallavatar.isNullOrEmpty()) {
            GlideApp.with(itemView).clear(avatarImageView)
            avatarImageView?.setImageDrawable(null)
        } else {
            GlideApp.with(itemView)
                    .load(comment.creator?.smallavatar!!)
                    .placeholder(R.mipmap.yy_default_avatar)
                    .into(avatarImageView!!)
        }

        val str = StringBuilder()
        if (comment.creator?.username != null) {
            str.append(comment.creator?.username)
        }
        // Type 1 ignores any receiver, giving "Ann 同感了这篇。". Other types with a receiver give "Ann
        // 回复 Bob".
        if (comment.type == 1) {
            str.append(" 同感了这篇。")
        } else if (comment.receiver?.username != null){
            str.append(" 回复 ").append(comment.receiver?.username)
        }

        val usernameStr = str.toString()
        if (usernameStr.isNotEmpty()) {
            val span = SpannableStringBuilder(usernameStr)
            // The author name is always appended first, so its spans run from 0 to the name's
            // length.
            if (comment.creator?.username != null) {
                span.setSpan(YYClickSpan {
                    onClickAuthor?.invoke(comment.creator!!)
                }, 0, comment.creator?.username!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                span.setSpan(ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue)), 0, comment.creator?.username!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            // The receiver name is the last text appended, so its range is measured from the end.
            // For "Ann 回复 Bob" (length 10, name length 3), that range is 7 to 10.
            if (comment.type == 0 && comment.receiver?.username != null) {
                val clickReceiverSpan = YYClickSpan {
                    onClickReceiver?.invoke(comment.receiver!!)
                }
                val blueSpan = ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue))
                span.setSpan(clickReceiverSpan, span.length - comment.receiver?.username!!.length, span.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                span.setSpan(blueSpan, span.length - comment.receiver?.username!!.length, span.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            // vip
            if (comment.creator?.isVip() == true && comment.creator?.username != null &&
                    CMDManager.getSharedInstance().integerValueForCMD("CMD_SVIcon_Comment_Adr", 1) > 0) {
                // The icon is inserted only after the receiver spans are placed, because the
                // builder shifts those spans along with the inserted text. The author spans end
                // exclusively at the insert point, so the icon is neither blue nor clickable. The
                // CMD value defaults to 1, which shows the icon.
                val vipString = UIUtils.smallVipIconWithSpaceSpan()
                span.insert(comment.creator?.username!!.length, vipString)
            }

            userNameTextView?.text = span
        } else {
            userNameTextView?.text = ""
        }

        datetimeTextView?.text = DateTimeUtils.getCommentTimeString(comment.datetime)

        updateZan(comment)

        // For hidden content, the text is left as it was.
        if (contentTextView?.visibility == View.VISIBLE) {
            contentTextView?.text = comment.content?.trim()
        }
    }

    fun updateZan(comment: Comment) {
        // Each branch sets both the colour and the icon, so a recycled row never keeps the other
        // state.
        zanCountTextView?.text = comment.likecnt.toString()

        if (comment.hasZaned) {
            zanCountTextView?.textColor = UIUtils.getColor(R.color.basicBlue)
            zanImageView?.setImageResource(R.mipmap.icons8_thumbs_up_30_blue_36w)
        } else {
            zanCountTextView?.textColor = UIUtils.getColor(R.color.lightGray)
            zanImageView?.setImageResource(R.mipmap.icons8_thumbsup_30_gray_36w)
        }
    }
}

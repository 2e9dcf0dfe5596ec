/*
 * Binds one row of a notification list in a RecyclerView from a Notice, a BaseTextCard or a
 * Comment, each through its own fillData overload. Each overload repaints colors through
 * refreshSkin and stores the bound item. It then loads the creator's small avatar with Glide or
 * falls back to the default image, writes the two text lines and installs click listeners that
 * call the public callback properties. The owner must assign those callbacks, and a null callback
 * makes its tap do nothing. setOneLineStyle sets a compact flag that fillData(Notice) reads when
 * it writes the first line.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.Beans.Notice
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.notiType_Collect
import com.taltenia.GongMing.Beans.notiType_Comment
import com.taltenia.GongMing.Beans.notiType_Follow
import com.taltenia.GongMing.Beans.notiType_Like
import com.taltenia.GongMing.Beans.notiType_Rec
import com.taltenia.GongMing.Beans.notiType_Reply
import com.taltenia.GongMing.Beans.notiType_ZanComment
import com.taltenia.GongMing.UI.Component.YYClickSpan
import com.taltenia.GongMing.Utils.StringUtils
import com.taltenia.GongMing.Utils.UIUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.GlideApp

class NoticeListViewHolder : RecyclerView.ViewHolder, SkinInterface {

    /**
     * The listeners read these properties at tap time, not at bind time, so reassigning one after
     * fillData still takes effect.
     */
    var onClickAvatar: ((user: User?) -> Unit)? = null
    var onClickTextCard: ((textCard: BaseTextCard?) -> Unit)? = null
    var onLongClickCell: ((notice: Notice,  cellView: View) -> Unit)? = null
    var onClickBook: ((book: Book?) -> Unit)? = null

    var oneLine = false // 是否是单行样式
    var firstLineWrapper: ViewGroup? = null
    var firstLineTextView: TextView? = null
    var secondLineTextView: TextView? = null
    var avatarImageView: ImageView? = null
    var fansTextView: TextView? = null
    var sepLine: View? = null

    /**
     * Only the field for the overload last called is set; the other two keep whatever earlier
     * binds of this recycled holder stored.
     */
    var textCard: BaseTextCard? = null
    var comment: Comment? = null
    var notice: Notice? = null

    constructor(view: View) : super(view) {

        this.firstLineWrapper = view.findViewById<ViewGroup>(R.id.noti_first_line_wrapper)
        this.firstLineTextView = view.findViewById<TextView>(R.id.noti_first_line_content)
        this.secondLineTextView = view.findViewById<TextView>(R.id.noti_second_line_textview)
        this.avatarImageView = view.findViewById<ImageView>(R.id.noti_avatar)
        this.fansTextView = view.findViewById<TextView>(R.id.noti_second_line_fanscount)
        this.sepLine = view.findViewById<View>(R.id.noti_sepline)

        // LinkMovementMethod lets click spans inside these texts, such as the book span built for
        // collect notices, receive touches; without it the spans would render but not respond.
        this.firstLineTextView?.movementMethod = LinkMovementMethod.getInstance()
        this.secondLineTextView?.movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * Runs at the start of every bind, so a holder recycled across a theme change picks up the
     * current colors; the avatar's alpha comes from NightImageAlpha().
     */
    override fun refreshSkin() {
        itemView.setBackgroundColor(UIUtils.getColor(R.color.basicWhite))
        this.firstLineTextView?.setTextColor(UIUtils.getColor(R.color.basicGray))
        this.secondLineTextView?.setTextColor(UIUtils.getColor(R.color.basicGray))
        avatarImageView?.alpha = NightImageAlpha()
        this.fansTextView?.setTextColor(UIUtils.getColor(R.color.basicGray))
        this.sepLine?.setBackgroundColor(UIUtils.getColor(R.color.sepLineLightColor))
    }

    /**
     * Returns early when the flag is unchanged. Turning it on hides the whole first-line wrapper,
     * and fillData(Notice) then skips writing the card text on the first line.
     */
    fun setOneLineStyle(oneLine: Boolean) {

        if (this.oneLine == oneLine) {
            return
        }

        this.oneLine = oneLine
        if (this.oneLine) {
            this.firstLineWrapper?.visibility = View.GONE
        } else {
            this.firstLineTextView?.visibility = View.VISIBLE
        }
    }

    fun fillData(notice: Notice) {
        refreshSkin()
        this.notice = notice

        avatarImageView?.onClick {
            onClickAvatar?.invoke(notice.creator)
        }
        // Only these seven notice types get avatar and text setup; any other type skips this block
        // and receives only the listeners set below.
        if (notice.notitype == notiType_Collect || notice.notitype == notiType_Rec ||
                notice.notitype == notiType_Comment || notice.notitype == notiType_Reply
                ||  notice.notitype == notiType_Like ||
                notice.notitype == notiType_ZanComment ||
                notice.notitype == notiType_Follow) {

            if (notice.notitype == notiType_Rec) {
                // 内容推荐，没有头像
                avatarImageView?.visibility = View.GONE
            } else {
                avatarImageView?.visibility = View.VISIBLE
            }

            // In one-line style the card content is not written, but the zan-comment branch below
            // writes the first line regardless.
            if (!oneLine) {
                firstLineTextView?.text = StringUtils.replaceBreakLineAndTrim(notice.textcard?.content)
            }
            val follower = notice.creator
            // The avatar loads only when the creator has a small avatar and the view is visible.
            // Otherwise the pending Glide request is cleared before the default image is set, so a
            // late image from an earlier item cannot land in this recycled row.
            if (follower != null && follower.smallavatar != null && avatarImageView != null && avatarImageView?.visibility == View.VISIBLE) {
                GlideApp.with(itemView).load(follower.smallavatar).placeholder(R.mipmap.yy_default_avatar).into(avatarImageView)
            } else {
                GlideApp.with(itemView).clear(avatarImageView)
                avatarImageView?.setImageResource(R.mipmap.yy_default_avatar)
            }
            if (notice.notitype == notiType_Collect) {
                val dynamicText = "${notice.creator?.username} 收藏到 「${notice.collectbook?.bookname}」"
                val builder = SpannableString(dynamicText)
                val clickSpan = YYClickSpan({
                    onClickBook?.invoke(notice.collectbook)
                })
                // The span runs from the username's length, which is the space after the name, to
                // the end. For username "Ann" it covers index 3 onward. A null username appears in
                // the template as "null", four characters, which the fallback 4 matches.
                builder.setSpan(clickSpan, notice.creator?.username?.length ?: 4, dynamicText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val colorSpan = ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue))
                builder.setSpan(colorSpan, notice.creator?.username?.length ?: 4, dynamicText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                this.secondLineTextView?.text = builder
            } else if (notice.notitype == notiType_Rec) {
                this.secondLineTextView?.text = "已被系统推荐至首页"
            } else if (notice.notitype == notiType_Like) {
                this.secondLineTextView?.text = "${notice.creator?.username} 同感了这篇。"
            } else if (notice.notitype == notiType_Reply) {// 有人回复了你的Comment
                // Reply and comment notices show the name, a line break, then the notice's own
                // content.
                this.secondLineTextView?.text = "${notice.creator?.username} 回复了你：\n" + (notice.content)
            } else if (notice.notitype == notiType_ZanComment) {// 有人赞了你的评论
                // For likes on a comment, the first line shows the comment text from
                // notice.content in place of the card content, even in one-line style.
                this.firstLineTextView?.text = StringUtils.replaceBreakLineAndTrim(notice.content)
                this.secondLineTextView?.text = "${notice.creator?.username} 赞了你的评论。"
            } else if (notice.notitype == notiType_Comment) {// 有人评论了你TextCard
                this.secondLineTextView?.text = "${notice.creator?.username} 说：\n" + (notice.content)
            } else if (notice.notitype == notiType_Follow) {
                this.secondLineTextView?.text = "${notice.creator?.username} 关注了你。"
            }

        }

        // Attaching a movement method makes the text views handle taps themselves, so they get
        // their own listeners below that route to the same handlers as the row.
        itemView.setOnClickListener {
            onClickNoticeCell(notice)
        }

        // Returning true consumes the long press so no ordinary click follows it; itemView is
        // passed as the anchor even when the press lands on a text line.
        itemView.setOnLongClickListener {
            onLongClickCell?.invoke(notice, itemView)
            true
        }

        firstLineTextView?.setOnClickListener {
            onClickNoticeCell(notice)
        }

        firstLineTextView?.setOnLongClickListener {
            onLongClickCell?.invoke(notice, itemView)
            true
        }

        secondLineTextView?.setOnClickListener {
            onClickNoticeCell(notice)
        }

        secondLineTextView?.setOnLongClickListener {
            onLongClickCell?.invoke(notice, itemView)
            true
        }

    }
    /**
     * Follow notices have no card to open, so their taps pass the follower to onClickAvatar; every
     * other type passes notice.textcard, which may be null.
     */
    private fun onClickNoticeCell(notice: Notice) {
        if (notice.notitype != notiType_Follow) {
            onClickTextCard?.invoke(notice.textcard)
        } else {
            onClickAvatar?.invoke(notice.creator)
        }
    }

    /**
     * Puts the card content on the first line and the author's name on the second, with a fan
     * count beside it. Here taps on the row and on the name go to onClickAvatar, and only the
     * first line goes to onClickTextCard.
     */
    fun fillData(textCard: BaseTextCard) {
        refreshSkin()
        this.textCard = textCard

        avatarImageView?.onClick {
            onClickAvatar?.invoke(textCard.creator)
        }

        this.firstLineTextView?.text = StringUtils.replaceBreakLineAndTrim(textCard.content)
        val follower = textCard.creator
        // Whether the avatar loads also depends on its current visibility, which only
        // fillData(Notice) changes.
        if (follower != null && follower.smallavatar != null && avatarImageView != null && avatarImageView?.visibility == View.VISIBLE) {
            GlideApp.with(itemView).load(follower.smallavatar).placeholder(R.mipmap.yy_default_avatar).into(avatarImageView)
        } else {
            GlideApp.with(itemView).clear(avatarImageView)
            avatarImageView?.setImageResource(R.mipmap.yy_default_avatar)
        }

        this.secondLineTextView?.text = follower?.username
        // The count shows only when it is positive and isYY() is false; otherwise it is blanked so
        // a recycled row drops a previous author's count.
        if (follower != null && follower.fanscnt > 0 && !follower.isYY()) {
            this.fansTextView?.text = follower.fansCountString.toString()
        } else {
            this.fansTextView?.text = ""
        }

        // Anko's onClick replaces the view's click listener, so each bind overrides the listeners
        // set by any earlier overload.
        this.firstLineTextView?.onClick {
            onClickTextCard?.invoke(textCard)
        }
        itemView.onClick {
            onClickAvatar?.invoke(textCard.creator)
        }

        this.secondLineTextView?.onClick {
            onClickAvatar?.invoke(textCard.creator)
        }

    }

    /**
     * Shows the commented card's content on the first line and the comment on the second; every
     * tap passes comment.textcard to onClickTextCard.
     */
    fun fillData(comment: Comment) {
        refreshSkin()
        this.comment = comment

        avatarImageView?.onClick {
            onClickAvatar?.invoke(comment.creator)
        }

        this.firstLineTextView?.text = StringUtils.replaceBreakLineAndTrim(comment.textcard.content)
        val follower = comment.creator
        if (follower != null && follower.smallavatar != null && avatarImageView != null && avatarImageView?.visibility == View.VISIBLE) {
            GlideApp.with(itemView).load(follower.smallavatar).placeholder(R.mipmap.yy_default_avatar).into(avatarImageView)
        } else {
            GlideApp.with(itemView).clear(avatarImageView)
            avatarImageView?.setImageResource(R.mipmap.yy_default_avatar)
        }

        // Type 1 is shown as a like, and any other value as a reply that names the receiver only
        // when the name is known. For receiver "Bo" and content "hi" the text is "回复 Bo：", a line
        // break, then "hi".
        if (comment.type == 1) {// 赞
            this.secondLineTextView?.text = "同感了这篇。"
        } else {// 回复
            if (comment.receiver?.username != null) {
                this.secondLineTextView?.text = "回复 " + (comment.receiver.username) + "：\n" + comment.content
            } else {
                this.secondLineTextView?.text = comment.content
            }
        }
        itemView.onClick {
            onClickTextCard?.invoke(comment.textcard)
        }
        this.firstLineTextView?.onClick {
            onClickTextCard?.invoke(comment.textcard)
        }
        this.secondLineTextView?.onClick {
            onClickTextCard?.invoke(comment.textcard)
        }

    }



}

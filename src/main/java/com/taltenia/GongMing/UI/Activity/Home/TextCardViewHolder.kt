/*
 * Binds one BaseTextCard to a RecyclerView row. The constructor looks up the child views once
 * through readViews. fillData fills the header lines, the collect/comment/like bar, the time label
 * and the topic banner, and passes the card body to TextCardView. Visibility is decided in stages,
 * and each later stage can override an earlier one: first the author-line branch, then the
 * layout's hideOperationBar, then AppConst.YanServerIsBroken. The like state is read once per card
 * on a background thread and cached on the card. The heart icon is updated only if the holder
 * still shows that card.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.CardZanManager
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.TextCardLayoutType
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.TextCardView
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.UIUtils

import bramenix.kyle.library_third.magicasakura.utils.ThemeUtils

/**
 * Open, so subclasses such as VerticalTextCardViewHolder can override readViews, fillData and
 * getWebViewWidth. Every field is nullable and reached through safe calls, so a layout can leave
 * out any of these ids except the card view.
 */
open class TextCardViewHolder(view: View) : RecyclerView.ViewHolder(view), SkinInterface {
    var shortTextCardView: View? = null
    var wrapBgView: View? = null
    var authorLine: TextView? = null
    var tagLine: TextView? = null
    var textCardView: TextCardView? = null
    var bottomView: View? = null
    var collectView: View? = null
    var collectCountLabel: TextView? = null
    var commentView: View? = null
    var commentCountLabel: TextView? = null
    var likeView: View? = null
    var likeCountLabel: TextView? = null
    var likeImageView: ImageView? = null
    var leftShowTime: TextView? = null
    /**
     * The card bound last. loadLikeState's UI callback compares against it to tell whether the
     * holder has been rebound in the meantime.
     */
    var textCard: BaseTextCard? = null
    var topicReplyTextView: TextView? = null
    var topicBanner: TextView? = null

    init {
        readViews(view)
    }

    open fun readViews(view: View) {
        shortTextCardView = view.findViewById(R.id.shortTextCardView)
        // The header views are looked up inside shortTextCardView, so they stay null if that
        // container is absent.
        wrapBgView = shortTextCardView?.findViewById(R.id.shortTextCardView_CardWrap)
        authorLine = shortTextCardView?.findViewById(R.id.shortTextCard_AuthorLine)
        tagLine = shortTextCardView?.findViewById(R.id.shortTextCard_TagLine)
        // The layout must contain a TextCardView with this id, or the cast throws. topImageView's
        // non-null assertion relies on this.
        textCardView = view.findViewById<View>(R.id.shortTextCardView_CardView) as TextCardView
        leftShowTime = view.findViewById(R.id.short_textcard_left_time)
        bottomView = view.findViewById(R.id.shortTextCard_BottomView)
        collectView = view.findViewById<View>(R.id.shortBottomView_Collect)
        collectCountLabel = view.findViewById(R.id.shortBottomView_CollectCnt)
        commentView = view.findViewById(R.id.shortBottomView_Comment)
        commentCountLabel = view.findViewById(R.id.shortBottomView_CommentCnt)
        likeView = view.findViewById(R.id.shortBottomView_Like)
        likeCountLabel = view.findViewById(R.id.shortBottomView_LikeCnt)
        likeImageView = view.findViewById(R.id.shortBottomView_LikeImage)
        topicReplyTextView = view.findViewById(R.id.shortTextCard_topic_replycnt)
        topicBanner = view.findViewById(R.id.short_topic_textview)
        // The comment button is only ever made visible here and never hidden. When the flag is
        // off, the visibility set in the layout applies.
        if (CMDManager.showComment()) {
            commentView?.visibility = View.VISIBLE
        }
    }

    fun topImageView(): ImageView {
        return textCardView!!.curTopImageView()
    }

    open fun fillData(textCard: BaseTextCard, setAuthorLine: Boolean) {
        this.textCard = textCard
        // With setAuthorLine false, the whole bottom bar is hidden and the header text is left as
        // it was.
        if (setAuthorLine) {
            authorLine?.text = textCard.authorLine
            tagLine?.text = textCard.tagLine
            // Topic cards never show the bottom bar. Vertical holders move the reply count into
            // their own label and blank the header. Other holders put the count into the tag line.
            if (textCard.isTopicCard()) {
                when (this) {
                    is VerticalTextCardViewHolder -> {
                        topicReplyTextView?.text = "${textCard.replycnt}条回复"
                        tagLine?.text = null
                        authorLine?.text = null
                        bottomView?.visibility = View.GONE
                    }
                    else -> {
                        topicReplyTextView?.text = null
                        tagLine?.text = "${textCard.replycnt}条回复"
                        bottomView?.visibility = View.GONE
                    }
                }
            } else {
                topicReplyTextView?.text = null
                bottomView?.visibility = View.VISIBLE
            }
            // Runs for topic cards too, so the counts and heart are current even while the bar is
            // hidden.
            updateBottomView(textCard)
        } else {
            bottomView?.visibility = View.GONE
        }
        // This check comes after the branch, so a layout that hides the operation bar wins even
        // when setAuthorLine is true.
        if (this.textCard?.layoutType?.hideOperationBar() == true) {
            bottomView?.visibility = View.GONE
            tagLine?.text = null
            authorLine?.text = null
            topicReplyTextView?.text = null
        }

        // The time is filled only when the label is already visible. Otherwise it is cleared, so a
        // recycled row does not keep the previous card's time.
        if (leftShowTime?.visibility == View.VISIBLE && textCard.showtime != null) {
            val leftTime = DateTimeUtils.getCardLeftTime(textCard.showtime)
            leftShowTime?.text = leftTime
        } else {
            leftShowTime?.text = null
        }

        // true only for a vertical holder whose layout is a ZT layout. It is set before the card
        // view is filled.
        textCardView?.showColorPattern =
            (this is VerticalTextCardViewHolder && TextCardLayoutType.DefaultLayouts.isZTLayout(textCard.layoutType))
        textCardView?.fillData(textCard, false, getWebViewWidth())

        if (textCard.isTopicComment() && !textCard.topictitle.isNullOrEmpty()) {
            topicBanner?.visibility = View.VISIBLE
            topicBanner?.text = textCard.topicBannerString()
        } else {
            topicBanner?.visibility = View.GONE
        }
        // Asynchronous. It returns at once, and the heart may change later.
        loadLikeState()

        // refreshSkin resets the card and bottom bar colours. applyZTColorPatternIfNeeded runs
        // after it, so the pattern background set on cardWrapView is not overwritten.
        refreshSkin()
        applyZTColorPatternIfNeeded()

        // Runs last, so this flag hides the banner and bottom bar whatever the earlier steps
        // chose.
        if (AppConst.YanServerIsBroken) {
            topicBanner?.visibility = View.GONE
            bottomView?.visibility = View.GONE
        }
    }

    override fun refreshSkin() {
        // In day mode the wrapper gets the shadow drawable. In night mode a tinted copy is built
        // only the first time and kept in cardNightShadowDrawable, and the wrapper background is
        // cleared.
        if (!YanNightModeManager.isNight()) {
            wrapBgView?.setBackgroundResource(R.drawable.shadow_2054)
        } else {
            if (cardNightShadowDrawable == null) {
                cardNightShadowDrawable = ThemeUtils.tintDrawableByColorId(
                    UIUtils.getContext(),
                    UIUtils.getResource().getDrawable(R.drawable.shadow_2054),
                    R.color.basicBlack
                )
            }
            wrapBgView?.setBackground(null)
        }

        tagLine?.setTextColor(UIUtils.getColor(R.color.JoelGray))
        authorLine?.setTextColor(UIUtils.getColor(R.color.hintTextGray))
        leftShowTime?.setTextColor(UIUtils.getColor(R.color.cardLeftTimeGray))
        // Both container ids are tried, because a row's layout may contain either one. A missing
        // one is skipped through the safe call.
        itemView?.run {
            this.findViewById<ViewGroup>(R.id.shortTextCardView_bg)
                ?.setBackgroundColor(UIUtils.getColor(R.color.cardBg))
        }
        itemView?.run {
            this.findViewById<ViewGroup>(R.id.vshortcard_cardwrap)
                ?.setBackgroundColor(UIUtils.getColor(R.color.cardBg))
        }
        bottomView?.setBackgroundColor(UIUtils.getColor(R.color.cardBg))
        itemView.findViewById<View>(R.id.shortTextCard_BottomSep)
            ?.setBackgroundColor(UIUtils.getColor(R.color.ShortBottomSepLine))
    }

    /**
     * For vertical ZT layouts, paints cardWrapView with the pattern's bgColor when the pattern is
     * non-null and not empty. It then reapplies the default bottom-bar and separator colours.
     */
    private fun applyZTColorPatternIfNeeded(): Unit {
        if (this is VerticalTextCardViewHolder) {
            if (TextCardLayoutType.DefaultLayouts.isZTLayout(textCard?.layoutType)) {
                val colorPattern = textCard?.layoutType?.colorPattern
                if (colorPattern != null && !colorPattern.isEmpty) {
                    this.cardWrapView?.setBackgroundColor(colorPattern.bgColor)
                }
                bottomView?.setBackgroundColor(UIUtils.getColor(R.color.cardBg))
                itemView.findViewById<View>(R.id.shortTextCard_BottomSep)
                    ?.setBackgroundColor(UIUtils.getColor(R.color.ShortBottomSepLine))
            }
        }
    }

    /**
     * Subclasses can return a different width, which is passed to TextCardView.fillData.
     */
    open fun getWebViewWidth(): Int {
        return UIUtils.textCardWidth
    }

    /**
     * The counts are shown as plain numbers. For example, a likecnt of 1200 shows as "1200".
     */
    fun updateBottomView(textcard: BaseTextCard) {
        collectCountLabel?.text = textcard.collectcnt.toString()
        commentCountLabel?.text = textcard.replycnt.toString()
        likeCountLabel?.text = textcard.likecnt.toString()
        updateButtonToLike(textcard.hasliked)
    }

    /**
     * Reads hasliked from the bound card again. Does nothing when no card is bound.
     */
    fun refreshLikeImage() {
        if (textCard == null) return
        updateButtonToLike(textCard!!.hasliked)
    }

    fun updateButtonToLike(toLike: Boolean) {
        if (toLike) {
            likeImageView?.setImageResource(R.mipmap.icon_short_heart_21_fill_gray)
        } else {
            likeImageView?.setImageResource(R.mipmap.icon_short_heart_21_line_gray)
        }
    }

    /**
     * Skips cards without an id and cards whose state has already been checked, so each card is
     * queried at most until one answer arrives.
     */
    private fun loadLikeState() {
        if (textCard == null) return
        if (textCard!!.textcardid == null) return
        if (textCard!!.hasCheckedLikeState) return
        val card = textCard
        asyncDispatch {
            val state =
                CardZanManager.getSharedManager().getZanState(card!!.textcardid!!.toLong())
            // An undefined answer leaves hasCheckedLikeState false, so the next fillData of this
            // card asks again.
            if (state == CardZanManager.CardZanState_NotDefined) return@asyncDispatch
            // Writes to the captured card, not to the holder's field, so the result stays with the
            // right card even if the holder is rebound.
            card!!.hasCheckedLikeState = true
            card!!.hasliked = state == CardZanManager.CardZanState_Zan
            // Example: the holder is rebound from card 5 to card 9 before this runs. The ids
            // differ, so the icon is left alone, while card 5 keeps its updated hasliked for when
            // it is shown again.
            asyncUI {
                // Only refresh if the holder still shows the same card
                if (textCard != null && card!!.textcardid == textCard!!.textcardid) {
                    refreshLikeImage()
                }
            }
        }
    }
}

/*
 * Shows one text card in a vertical feed list. It adds the creator's avatar, a name line and a
 * post time on top of what TextCardViewHolder already draws, and it offers a per-card action
 * sheet. readViews binds the views and click handlers once, refreshSkin applies theme colours, and
 * fillData fills each card. The host supplies the onClickBook, onClickAvatar and onClickViewDetail
 * callbacks, and the sheet handlers call back into them. The shield flow may show a one-time
 * explanation alert first, then a confirmation sheet, and after the server call it updates
 * creator.shield on the card.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYClickSpan
import com.taltenia.GongMing.UI.Component.YYReportActionManager
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class VerticalTextCardViewHolder : TextCardViewHolder {
    var avatarImageView: ImageView? = null
    var userNameTextview: TextView? = null
    var timeTextView: TextView? = null
    var cardWrapView: View? = null
    var rightArrow: ImageView? = null
    /**
     * Host callbacks. Each one is null-checked at the call site, so leaving it unset just makes
     * that tap do nothing.
     */
    var onClickBook: ((Book?) -> Unit)? = null
    var onClickAvatar: ((BaseTextCard?) -> Unit)? = null
    var onClickViewDetail: ((BaseTextCard?) -> Boolean)? = null

    /**
     * Tags that tell apart the items of the sheet built in showOperationSheet. The values must
     * stay distinct because the click handler compares against them in order.
     */
    private val ActionTag_DisLike = 1
    private var ActionTag_ViewDetail = 0
    private val ActionTag_Shield = 2
    private val ActionTag_Report = 3

    constructor(view: View) : super(view)

    override fun readViews(view: View) {
        super.readViews(view)
        // Each lookup is a nullable cast, so a layout without one of these ids leaves that field
        // null, and every later use goes through ?. and skips it.
        avatarImageView = view.findViewById(R.id.vshortcard_avatar) as ImageView?
        userNameTextview = view.findViewById(R.id.vshortcard_username) as TextView?
        timeTextView = view.findViewById(R.id.vshortcard_time) as TextView?
        cardWrapView = view.findViewById(R.id.vshortcard_cardwrap)
        rightArrow = view.findViewById(R.id.vshortcard_rightarrow) as ImageView?
        topicBanner = view.findViewById(R.id.v_short_topic_textview) as TextView?


        userNameTextview?.movementMethod = LinkMovementMethod.getInstance()

        // The handler reads textCard when the tap happens, so it always refers to the card most
        // recently filled into this reused holder.
        avatarImageView?.onClick {
            textCard?.let {
                onClickAvatar?.invoke(it)
            }
        }

        rightArrow?.onClick {
            textCard?.let {
                // Cards without a creator get no sheet, because every branch of the sheet reads
                // creator fields.
                if (it.creator != null) {
                    showOperationSheet(textCard!!)
                }
            }
        }

        // While this global flag is set, the arrow (and with it the action sheet) and the topic
        // banner stay hidden.
        if (AppConst.YanServerIsBroken) {
            rightArrow?.visibility = View.GONE
            topicBanner?.visibility = View.GONE
        }
    }

    override fun refreshSkin() {
        super.refreshSkin()
        // The avatar alpha comes from NightImageAlpha, which may dim images in the night theme.
        avatarImageView?.alpha = NightImageAlpha()
        userNameTextview?.setTextColor(UIUtils.getColor(R.color.basicGray))
        timeTextView?.setTextColor(UIUtils.getColor(R.color.musicTime))

    }

    override fun getWebViewWidth(): Int {
        // The web content spans the screen width minus the card's left and right margins.
        return UIUtils.screenWidth - cardViewLeftMargin - cardViewRightMargin
    }

    override fun fillData(textCard: BaseTextCard, setAuthorLine: Boolean) {
        super.fillData(textCard, setAuthorLine)
        if (textCard.creator?.smallavatar != null) {
            GlideApp.with(UIUtils.getContext())
                    .load(textCard.creator?.smallavatar!!)
                    .placeholder(R.mipmap.yy_default_avatar)
                    .into(avatarImageView)
        } else {
            // Clearing the Glide request and the drawable keeps a reused holder from showing the
            // previous card's avatar or receiving that card's pending load.
            GlideApp.with(UIUtils.getContext()).clear(avatarImageView)
            avatarImageView?.setImageDrawable(null)
        }

        if (textCard.isTopicCard()) {
            val ss = ("${textCard.creator?.username} 发起了话题")
            var attrName = SpannableStringBuilder(ss)

            // The VIP icon appears only for a VIP creator with a known name, and only while the
            // remote command value is above 0. The command defaults to 1, so the icon is on unless
            // the server turns it off.
            if (textCard.creator?.username != null && textCard.creator!!.isVip() && CMDManager.getSharedInstance().integerValueForCMD("CMD_SVIcon_Card_Adr", 1) > 0) {
                val vipIconSpan = UIUtils.smallVipIconWithSpaceSpan()
                // The insert index is the name's length, which puts the icon right after the name.
                // For "Ann" that is index 3, before " 发起了话题".
                attrName.insert(textCard.creator!!.username!!.length, vipIconSpan)
            }
            userNameTextview?.setText(attrName)
        } else if (textCard.originbook != null && textCard.originbook!!.canShowBookName()) {
            // Example: for the name "Ann" and the book "Book", s is "Ann 「Book」" with length 10.
            // The span start is 10 - (2 + 4) = 4, the index of "「".
            val s = "${textCard.creator?.username} 「${textCard.originbook?.bookname}」"
            val spannable = SpannableStringBuilder(s)
            val clickSpan = YYClickSpan({
                onClickBook?.invoke(textCard.originbook)
            })
            // The book span covers the book name plus its two corner brackets
            spannable.setSpan(clickSpan, s.length - (2 + (textCard.originbook?.bookname?.length ?: 0)), s.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            val colorSpan = ForegroundColorSpan(UIUtils.getColor(R.color.basicBlue))
            spannable.setSpan(colorSpan, s.length - (2 + (textCard.originbook?.bookname?.length ?: 0)), s.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


            val userspan = YYClickSpan({
                onClickAvatar?.invoke(textCard)
            })

            // The name span covers 0 until the name's length, so tapping "Ann" (0 to 3) calls
            // onClickAvatar, while tapping the book part calls onClickBook.
            spannable.setSpan(userspan, 0, textCard.creator?.username?.length ?: 0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (textCard.creator?.username != null && textCard.creator!!.isVip() && CMDManager.getSharedInstance().integerValueForCMD("CMD_SVIcon_Card_Adr", 1) > 0) {
                val vipIconSpan = UIUtils.smallVipIconWithSpaceSpan()
                // The icon is inserted after the spans are set, so SpannableStringBuilder shifts
                // the book spans right along with the text and they still cover the bracketed
                // title.
                spannable.insert(textCard.creator!!.username!!.length, vipIconSpan)
            }

            userNameTextview?.setText(spannable)
        } else {
            // When the name is null, toString makes this the text "null".
            var attrName = SpannableStringBuilder("${textCard.creator?.username.toString()}")

            if (textCard.creator?.username != null && textCard.creator!!.isVip() && CMDManager.getSharedInstance().integerValueForCMD("CMD_SVIcon_Card_Adr", 1) > 0) {
                val vipIconSpan = UIUtils.smallVipIconWithSpaceSpan()
                attrName.insert(textCard.creator!!.username!!.length, vipIconSpan)
            }
            userNameTextview?.setText(attrName)
        }

        timeTextView?.setText(DateTimeUtils.getCommentTimeString(textCard.datetime))
    }


    private fun showOperationSheet(textCard: BaseTextCard) {
        var items: ArrayList<YYActionSheetItem> = ArrayList()

        // On the viewer's own card the sheet only offers viewing details. On anyone else's card it
        // offers dislike, shield or unshield, and report.
        if (textCard.creator?.uid.equals(AccountManager.getSharedInstance().user.uid)) {
            val actionItem1 = YYActionSheetItem()
            actionItem1.title = "查看详情"
            actionItem1.tag = ActionTag_ViewDetail
            items.add(actionItem1)
        } else {

            val actionItem1 = YYActionSheetItem()
            actionItem1.title = "反感"
            actionItem1.tag = ActionTag_DisLike
            actionItem1.imageName = R.mipmap.icon_action_dislike
            items.add(actionItem1)

            val actionItem2 = YYActionSheetItem()
            // A shield value of 1 marks a creator who is already shielded, so this item toggles
            // the other way.
            if (textCard.creator?.shield == 1) {
                actionItem2.title = "取消屏蔽"
            } else {
                actionItem2.title = "屏蔽「${textCard.creator?.shortName}」的所有内容"
            }
            actionItem2.textColor = UIUtils.getColor(R.color.basicRed)
            actionItem2.tag = ActionTag_Shield
            actionItem2.imageName = R.mipmap.icon_action_block_s
            items.add(actionItem2)

            val actionItem3 = YYActionSheetItem()
            actionItem3.title = "举报"
            actionItem3.textColor = UIUtils.getColor(R.color.basicRed)
            actionItem3.tag = ActionTag_Report
            actionItem3.imageName = R.mipmap.icon_action_report_s
            items.add(actionItem3)
        }


        val actionSheet = YYActionSheet(UIUtils.getContext(), items)
        actionSheet.setOnClickActionSheetItem { item: YYActionSheetItem ->
            if (item.tag == ActionTag_ViewDetail) {
                onClickViewDetail?.invoke(textCard)
            } else if (item.tag == ActionTag_DisLike) {
                YYOpenApi.dislikeCard(textCard)

            } else if (item.tag == ActionTag_Shield) {
                if (textCard.creator != null && textCard.creator?.shield == 1) {
                    YYOpenApi.shieldUser(textCard.creator, false, 1, {
                        // The local flag is reset only inside the API callback, so the next sheet
                        // shows the state the server call reported.
                        textCard.creator?.shield = 0
                    })
                } else {
                    // The explanation alert is shown only the first time a user is shielded
                    if (!SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("HSH_Shield_", false)) {

                        val alert = YYAlertView(UIUtils.getContext())
                        // The alert, the report and the sheet all need a ViewGroup root to attach
                        // to. If the root is not one, nothing is shown.
                        if (itemView.rootView is ViewGroup) {
                            alert.showInView(itemView.rootView as ViewGroup, "屏蔽用户", "屏蔽用户后，广场上将不会再出现该用户发布的内容。\n可在「设置」-「屏蔽管理」中管理屏蔽的用户。", "我知道了", null)
                        }
                        SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("HSH_Shield_", true)
                        alert.setOnClickAlertButtonAtIndex { _, _ ->
                            showConfirmShield(textCard)
                        }
                    } else {
                        showConfirmShield(textCard)
                    }
                }

            } else if (item.tag == ActionTag_Report) {
                val action = YYReportActionManager()
                if (itemView.rootView is ViewGroup) {
                    action.reportCard(textCard, itemView.rootView as ViewGroup)
                }
            }
        }
        if (itemView.rootView is ViewGroup) {
            actionSheet.showInView(itemView.rootView as ViewGroup)
        }
    }


    /**
     * Builds a two-item sheet: a hint row explaining what shielding does, and a red confirm row.
     * Only the item tagged 1 calls shieldUser, and its callback sets the local shield flag to 1.
     * The tag values here belong to this sheet alone and do not clash with the ActionTag
     * constants.
     */
    fun showConfirmShield(textCard: BaseTextCard?) {
        val actionItem = YYActionSheetItem()
        actionItem.title = "确定屏蔽「${textCard?.creator?.shortName}」的所有内容"
        actionItem.textColor = Color.RED
        actionItem.tag = 1

        val actionItemHint = YYActionSheetItem()
        actionItemHint.title = "屏蔽该用户后，广场上将不会再出现该用户发布的内容。\n可在「设置」-「屏蔽管理」中管理屏蔽的用户。"
        actionItemHint.hint = true

        val actionSheet = YYActionSheet(UIUtils.getContext(), arrayListOf(actionItemHint, actionItem))
        actionSheet.setOnClickActionSheetItem { item: YYActionSheetItem ->
            if (item.tag == 1) {
                YYOpenApi.shieldUser(textCard?.creator, true, 1, {
                    textCard?.creator?.shield = 1
                })
            }
        }
        if (itemView.rootView is ViewGroup) {
            actionSheet.showInView(itemView.rootView as ViewGroup)
        }
    }
}

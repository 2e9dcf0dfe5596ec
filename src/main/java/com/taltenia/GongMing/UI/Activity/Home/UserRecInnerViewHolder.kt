/*
 * Binds one recommended-user cell from a BaseTextCard. The constructor looks up the child views
 * once. fillData first reapplies skin colours through refreshSkin, then fills in the avatar, name,
 * fan count and content. The bound card is kept in textCard so a click listener can read the card
 * that this reused holder currently shows.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.LightNightImageAlpha
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

import bramenix.kyle.library_third.GlideApp

/**
 * refreshSkin comes from SkinInterface, and fillData calls it on every bind so a recycled holder
 * always picks up the current colours.
 */
class UserRecInnerViewHolder(view: View) : RecyclerView.ViewHolder(view), SkinInterface {

    var avatarImage: ImageView? = null
    var userName: TextView? = null
    var followCnt: TextView? = null
    var contentTv: TextView? = null
    var quoteView: ImageView? = null
    /**
     * This is null until the first fillData call. After that it always holds the card most
     * recently bound to this holder.
     */
    var textCard: BaseTextCard? = null

    /**
     * Each view stays nullable, and every later use goes through ?. so a layout without one of
     * these ids is simply skipped.
     */
    init {
        avatarImage = view.findViewById(R.id.userrec_inner_avatar)
        userName = view.findViewById(R.id.userrec_inner_username)
        followCnt = view.findViewById(R.id.userrec_inner_follow)
        contentTv = view.findViewById(R.id.userrec_inner_content)
        quoteView = view.findViewById(R.id.userrec_inner_quote)
    }

    override fun refreshSkin() {
        itemView.setBackgroundColor(UIUtils.getColor(R.color.cardBg))
        avatarImage?.alpha = NightImageAlpha()
        userName?.setTextColor(UIUtils.getColor(R.color.basicGray))
        followCnt?.setTextColor(UIUtils.getColor(R.color.darkGray))
        contentTv?.setTextColor(UIUtils.getColor(R.color.basicGray))
        quoteView?.alpha = LightNightImageAlpha()
    }

    fun fillData(textCard: BaseTextCard) {
        this.refreshSkin()
        this.textCard = textCard

        // With no avatar URL the default image is loaded explicitly, so a recycled ImageView never
        // keeps the previous user's avatar.
        if (textCard.creator?.smallavatar != null) {
            GlideApp.with(UIUtils.getContext())
                    .load(textCard.creator?.smallavatar)
                    .placeholder(R.mipmap.yy_default_avatar)
                    .into(avatarImage)
        } else {
            GlideApp.with(UIUtils.getContext()).load(R.mipmap.yy_default_avatar).into(avatarImage)
        }

        userName?.text = textCard.creator?.username
        // A missing fansCountString is shown as empty text.
        followCnt?.text = "${textCard.creator?.fansCountString ?: ""}"

        // Show the content on a single line with an indented first line
        val contentOfTextCard = textCard.content?.trim()?.replace('\n', ' ')
        if (!contentOfTextCard.isNullOrEmpty()) {
            val spannableString = SpannableString(contentOfTextCard)
            // The first line is indented by 20dp and every following line has 0 margin.
            val leadingMarginSpan = LeadingMarginSpan.Standard(UIUtils.dip2Px(20), 0)
            // The span covers the whole string, from 0 to its length.
            spannableString.setSpan(leadingMarginSpan, 0, spannableString.length, Spanned.SPAN_MARK_MARK)
            contentTv?.text = spannableString
        } else {
            // This clears the text left by a recycled holder when the content is null, empty or
            // only whitespace.
            contentTv?.text = ""
        }
    }

}

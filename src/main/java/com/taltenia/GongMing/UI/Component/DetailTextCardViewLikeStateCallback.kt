/*
 * Handles the like-check response. A value above 0 under key "l" (0 when absent) means liked. The
 * result is saved on the card, which is also marked as checked and recorded in CardZanManager
 * under its numeric id, and the icon is then refreshed through asyncUI.
 */
package com.taltenia.GongMing.UI.Component

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.CardZanManager
import com.taltenia.GongMing.Utils.StringUtils

import java.util.HashMap

internal class DetailTextCardViewLikeStateCallback(private val view: DetailTextCardView) : Function1<HashMap<String, Any?>?, Unit> {
    override fun invoke(hashMap: HashMap<String, Any?>?) {
        val isLiked = StringUtils.getIntValue(hashMap?.get("l"), 0) > 0
        view.textCard?.hasliked = isLiked
        view.textCard?.hasCheckedLikeState = true
        val zanState = if (isLiked) CardZanManager.CardZanState_Zan else CardZanManager.CardZanState_NotZan
        CardZanManager.getSharedManager().addItem(view.textCard!!.textcardid!!.toLong(), zanState)
        asyncUI {
            view.updateLikeState(view.textCard!!.hasliked!!)
        }
    }
}

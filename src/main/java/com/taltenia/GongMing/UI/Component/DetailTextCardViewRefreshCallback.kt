/*
 * Parses the refreshed card from the response body and merges it into the view's current card. On
 * the UI thread it then closes the pull header, refills the view and posts a NewLikeEvent.
 */
package com.taltenia.GongMing.UI.Component

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.NewLikeEvent

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

import bramenix.kyle.library_third.gson.GsonUtils

internal class DetailTextCardViewRefreshCallback(private val view: DetailTextCardView) : Function1<ResponseBody?, Unit> {
    override fun invoke(responseBody: ResponseBody?) {
        var tmpTextCard: BaseTextCard? = null
        // Any parse failure leaves tmpTextCard null, which is treated as no update.
        try {
            tmpTextCard = GsonUtils.gsonInstance.fromJson(responseBody?.string(), BaseTextCard::class.java)
        } catch (e: Exception) {
        }
        // Merges only when the parsed card has an id. The view keeps its own card object and
        // passes the parsed one to fillDataWithTextCard.
        if (tmpTextCard?.textcardid != null) {
            view.textCard?.fillDataWithTextCard(tmpTextCard)
        }
        asyncUI {
            view.ptrFrameLayout?.refreshComplete()
            if (tmpTextCard?.textcardid != null) {
                if (view.textCard != null) {
                    view.fillData(view.textCard!!)
                }
            }
            // Posted whenever the view holds a card, even when parsing failed.
            if (view.textCard != null) {
                EventBus.getDefault().post(NewLikeEvent(view.textCard!!))
            }
        }
    }
}

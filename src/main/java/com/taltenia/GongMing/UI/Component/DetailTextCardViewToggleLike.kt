/*
 * Like-button handler for DetailTextCardView. YYOpenApi.doLikeCard sends the like or unlike and
 * calls back with the card and its new state.
 */
package com.taltenia.GongMing.UI.Component

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.NewLikeEvent
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Utils.FastClickUtils

import org.greenrobot.eventbus.EventBus

fun DetailTextCardView.toggleLike() {
    if (FastClickUtils.isFastClick()) return
    else if (YYOpenApi.doLikeCard(textCard) { textCard: BaseTextCard, toBeLiked: Boolean ->
        if (this.textCard == textCard) {
            updateLikeCountAndState();
        }
        if (toBeLiked && this.textCard!=null) {
            EventBus.getDefault().post(NewLikeEvent(this.textCard!!))
        }
    }) {
        // A true return flips the icon at once. The callback later syncs count and state if this
        // card is still shown, and posts a NewLikeEvent for likes.
        updateLikeState(!textCard!!.hasliked!!)
    }
}

/*
 * Posts a dislike for one card, sending its id as cardid; the response is ignored.
 */
package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.network.YYHttpRequestUtils

internal val DislikeCardRequest = fun(textCard: BaseTextCard) {
    // textcardid!! throws before anything is posted if the card has no id.
    YYHttpRequestUtils.postRequestForRspBody(
        YYHttpRequestUtils.url_DislikeCard,
        YYHttpRequestUtils.BASE_URL,
        hashMapOf(
            "cardid" to textCard.textcardid!!
        ),
        DislikeCardSuccess,
        DislikeCardFailure
    )
}

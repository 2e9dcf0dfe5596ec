/*
 * Posts a like or unlike for a card and keeps local state in step with the result. On success it
 * sets hasliked, records the new state in CardZanManager, and then inside asyncUI drops the card
 * from YYOpenApi.tmpDoLikeCards, adjusts commentcnt, shows a toast and calls completion with true.
 * On failure it sets hasliked to the opposite of toLike, drops the card from the pending list,
 * shows the error text and calls completion with false.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils

internal val DoLikeCardRequest = fun(url: String, params: HashMap<String,Any>, baseTextCard: BaseTextCard, toLike: Boolean, completion: ((BaseTextCard, Boolean) -> Unit)?) {

    YYHttpRequestUtils.postRequestForRspMap(
        url,
        YYHttpRequestUtils.BASE_URL,
        params,
        requestSuccess@{
            //成功
            baseTextCard.hasliked = toLike
            // 1: liked, 2: like withdrawn
            val state = if (toLike) CardZanManager.CardZanState_Zan else CardZanManager.CardZanState_NotZan
            CardZanManager.getSharedManager().addItem(baseTextCard.textcardid!!.toLong(), state)
            asyncUI {

                YYOpenApi.tmpDoLikeCards.remove(baseTextCard)
                val msg = if (toLike) "已同感" else "已取消同感"
                if (toLike) {
                    baseTextCard.commentcnt += 1
                } else {
                    baseTextCard.commentcnt -= 1
                }
                // Keeps the count at 0 or above: an unlike on a card at 0 would otherwise leave
                // -1.
                if (baseTextCard.commentcnt < 0) {
                    baseTextCard.commentcnt = 0
                }
                YYToast.makeText(UIUtils.getContext(), msg, 1000).show()
                completion?.invoke(baseTextCard, true)
            }
        },
        {   _, errStr ->
            //失败
            asyncUI {
                baseTextCard.hasliked = !toLike
                YYOpenApi.tmpDoLikeCards.remove(baseTextCard)
                YYToast.makeText(UIUtils.getContext(), errStr, 1000).show()
                completion?.invoke(baseTextCard, false)
            }
        }
    )

}

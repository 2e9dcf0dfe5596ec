/*
 * Runs as a no-argument function. It posts the card id to the get-text-card endpoint and parses
 * the body with Gson. Inside asyncUI, it hands a one-card list data source to
 * DetailTextCardActivity through IntentExtraManager under the key "DetailTextCardActivity", and
 * then starts that activity.
 */
package com.taltenia.GongMing.push

import android.app.Activity
import android.content.Intent

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.network.YYHttpRequestUtils

import bramenix.kyle.library_third.gson.GsonUtils

/**
 * 推送消息带 textcardid 时：先按 id 取卡片详情，再用这张卡片打开详情页。
 * 取卡失败或返回里没有卡片时不打开任何页面。
 */
class CurMessageTextCardAction(private val cardId: String?, private val activity: Activity) : () -> Unit {

    override fun invoke() {
        // With a null cardId no request is made.
        val id = cardId ?: return
        YYHttpRequestUtils.postRequestForRspBody(
            YYHttpRequestUtils.url_GetTextCard,
            YYHttpRequestUtils.BASE_URL,
            hashMapOf("cardid" to id),
            { responseBody ->
                var textCard: BaseTextCard? = null
                try {
                    // A parse exception is swallowed and leaves textCard null. A null body string
                    // also gives null from Gson, so both cases lead to no page.
                    textCard = GsonUtils.gsonInstance.fromJson(responseBody?.string(), BaseTextCard::class.java)
                } catch (e: Exception) {
                }
                asyncUI {
                    // Copied into a val because Kotlin cannot smart-cast a captured var.
                    val card = textCard
                    // A card without textcardid is treated like no card at all.
                    if (card?.textcardid != null) {
                        // 与通知列表打开卡片的方式相同：数据源放进 IntentExtraManager 再启动详情页
                        val extra = TagTextCardListDataSource()
                        extra.autoRefresh = true
                        extra.textCardList = arrayListOf(card)
                        // The extra must be stored before startActivity, under the key the detail
                        // page reads.
                        IntentExtraManager.addExtra("DetailTextCardActivity", extra)
                        val intent = Intent(activity, DetailTextCardActivity::class.java)
                        activity.startActivity(intent)
                    }
                }
            },
            { _, _ -> })
    }
}

package com.taltenia.GongMing.Beans

import java.util.Date

import bramenix.kyle.library_third.gson.GsonUtils

// Notice.notitype 的取值
val notiType_Collect = 1      // 收藏了你的卡片
val notiType_Rec = 2          // 你的卡片被推荐
val notiType_Comment = 3      // 评论了你的卡片
val notiType_Reply = 4        // 回复了你
val notiType_Like = 5         // 同感了你的卡片
val notiType_ZanComment = 6   // 赞了你的评论
val notiType_Follow = 7       // 关注了你

class Notice : Any() {

    var notitype = 0

    var content : String? = null;

    var noti_datetime : Date? = null;

    var creator : User? = null;

    var textcard : BaseTextCard? = null

    var notiid : String? = null

    var collectbook : Book? = null

    /**
     * Serialises the whole notice, including nested creator, card and book, with the shared Gson
     * instance.
     */
    fun toJsonString() : String {
        val gson = GsonUtils.getGsonInstance()

        val str: String = gson.toJson(this)
        return str
    }
}

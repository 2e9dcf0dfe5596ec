package com.taltenia.GongMing.Beans

import java.util.Date

import bramenix.kyle.library_third.gson.GsonUtils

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

/*
 * Data class pairing a mutable BaseTextCard list with an optional string defaulting to null.
 */
package com.taltenia.GongMing.Beans

data class MusicList(
        val textcardlist: ArrayList<BaseTextCard>,
        val moreextra:String ?= null
)

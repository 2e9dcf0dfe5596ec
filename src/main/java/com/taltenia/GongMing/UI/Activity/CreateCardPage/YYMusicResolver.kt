/*
 * Plain holder for a music card's track data, filled from JSON by matching field names. Only
 * musicurl decides whether the music counts as added.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

/**
 * 音乐卡片的音乐信息（getmusicinfo 接口返回的 JSON，字段与成员同名）
 */
class YYMusicResolver {
    var name: String? = null
    var author: String? = null
    var musicurl: String? = null
    var coverurl: String? = null

    /**
     * 有可播放的音乐地址才算添加了音乐
     */
    fun isValid(): Boolean = !musicurl.isNullOrEmpty()
}

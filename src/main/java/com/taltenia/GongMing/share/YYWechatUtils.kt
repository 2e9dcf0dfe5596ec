/*
 * Holds one shared YYWechatApi, created once when this object is first used.
 */
package com.taltenia.GongMing.share

object YYWechatUtils {
    private val instance: YYWechatApi = YYWechatApi()

    fun getInstance(): YYWechatApi = instance
}

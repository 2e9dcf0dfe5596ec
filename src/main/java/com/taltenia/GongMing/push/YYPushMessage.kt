/*
 * Holds one push message's fields: card id, URL, widget style, card, action code and tag. The
 * companion constants name action codes 1 to 4.
 */
package com.taltenia.GongMing.push

import com.taltenia.GongMing.Beans.BaseTextCard

class YYPushMessage {

    /**
     * 需要唤起的瓦片id
     */
    var textcardid: String? = null

    /**
     * 需要打开的url
     */
    var webviewurl: String? = null

    /**
     * 小卡片样式
     */
    var widgetType: Int? = null

    var todaycard: BaseTextCard? = null


    /**
     * 行为参数: 1(首页刷新), 2(推荐页刷新), 3(打开Vip页面), 4(打开配置小卡片)
     */
    var action: Int? = null

    var tag: String? = null
    



    companion object {
        val action_HomePageRefresh = 1            // 首页刷新运营标签
        val Action_RecommandRefresh = 2           // 推荐页刷新
        val action_OpenVip = 3                    // 打开Vip页面
        val action_OpenWidgetSet = 4              // 打开配置小卡片
    }

    /**
     * Sets only textcardid, webviewurl, action and tag; widgetType and todaycard keep their
     * values. A missing key leaves that field null. A non-numeric "action" string makes toInt
     * throw NumberFormatException.
     */
    fun initWithMap(map: Map<String, String>) {
        textcardid = map["textcardid"]
        webviewurl = map["webviewurl"]
        val actionStr = map["action"]
        action = actionStr?.toInt()
        tag = map["tag"]
    }

}

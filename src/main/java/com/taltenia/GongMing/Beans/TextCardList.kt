/*
 * Holds a list of text cards with optional refresh and more extras, a topic card and banners.
 */
package com.taltenia.GongMing.Beans

data class TextCardList(
        val textcardlist: ArrayList<BaseTextCard>,
        var refreshextra: String? = null,
        var moreextra: String? = null,
        var topic: BaseTextCard? = null,
        var banner: ArrayList<BannerItem>? = null
)

/*
 * Holds the settings of one action sheet row: title, style, optional image sizing, colors, margins
 * and flags for hint, share and cancel rows. The companion builds the preset cancel and share
 * items and holds the style numbers.
 */
package com.taltenia.GongMing.UI.Component

import com.taltenia.GongMing.share.YYSharePlatform

class YYActionSheetItem{
    var index : Int = 0
    var title : String = ""
    var style : Int = Style_Normal
    var desc : String? = null
    var isHint = false
    var imageName : Int? = null
    var imageWidth : Int? = null
    var imageMarginRight : Int? = null
    var imageTintColorId : Int? = null
    var textColor : Int = 0
    var topMargin : Int? = null

    var tag = 0
    var isShareItem = false
    var withTopMargin = false
    var isCancelItem = false
    /**
     * A new list is built for each instance, so changing one item's list leaves the lists of other
     * items alone.
     */
    var sharePlatforms = arrayListOf(YYSharePlatform.WechatCircle, YYSharePlatform.Wechat, YYSharePlatform.Weibo, YYSharePlatform.PhotoAlbum)

    // 调用处也以 setXxx(...)、isWithTopMargin、hint 的形式使用这些属性
    @JvmName("tagOf") fun setTag(tag: Int) { this.tag = tag }
    @JvmName("titleOf") fun setTitle(title: String) { this.title = title }
    @JvmName("textColorOf") fun setTextColor(color: Int) { textColor = color }
    @JvmName("imageNameOf") fun setImageName(imageName: Int?) { this.imageName = imageName }
    @JvmName("withTopMarginOf") fun setWithTopMargin(withTopMargin: Boolean) { this.withTopMargin = withTopMargin }
    @JvmName("hintOf") fun setHint(hint: Boolean) { isHint = hint }
    /**
     * The getter and setter share one JVM name because their parameter lists differ.
     */
    var isWithTopMargin: Boolean @JvmName("isWithTopMarginOf") get() = withTopMargin; @JvmName("isWithTopMarginOf") set(value) { withTopMargin = value }
    var hint: Boolean @JvmName("hintValueOf") get() = isHint; @JvmName("hintValueOf") set(value) { isHint = value }

    companion object {
        fun DefaultCancelItem() : YYActionSheetItem{
            val item = YYActionSheetItem()
            item.title="取消"
            item.withTopMargin = true
            item.isCancelItem = true
            return item
        }

        fun DefaultShareItem() : YYActionSheetItem{
            val item = YYActionSheetItem()
            item.isShareItem = true
            return item
        }

        val Style_Normal : Int = 0     //普通Item

        var Style_BigImageStyle = 1
            /**
             * Readable anywhere but reassignable only inside the companion.
             */
            private set
        var Style_TopTitle = 2
    }

}

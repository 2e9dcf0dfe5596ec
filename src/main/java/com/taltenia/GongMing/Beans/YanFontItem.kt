/*
 * Describes one font and derives its file name, local path and html reference from its id, or from
 * customlocalpath for imported fonts. A fontId of -100 marks the special import-font entry rather
 * than a real font. Download status comes from YanFontManager's embedded-name and in-progress sets
 * before the file on disk is checked.
 */
package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.Utils.FileUtils
import java.io.File

class YanFontItem {
    var fontId:Int = -1
    var nickname:String? =  null
    var fontname:String? = null
    var autoDownload:Int = 0
    var state = 0
    var fonturl:String? = null
    var coverurl:String? = null
    var isvip:Int = 0
    var customlocalpath:String? = null
    var iscustom:Boolean = false

    fun isAddFontItem():Boolean{
        return fontId == -100
    }

    /**
     * 此字体的本地存储地址全路径,如: /.../123.ttf
     */
    fun localPath():String {
        return if (iscustom) FileUtils.getHtmlDir() + "custom/" + customlocalpath
        else FileUtils.getHtmlDir() + saveName()
    }

    /**
     * 此字体在 html 中引用的相对路径,如 ./123.ttf
     */
    fun htmlSrc():String {
        return if (iscustom) "./custom/" + customlocalpath else "./" + saveName()
    }

    /**
     * 此字体的改名以后存储的文件名,如 123.ttf
     */
    fun saveName():String {
        return "${fontId}.ttf"
    }

    /**
     * 是否已经下载
     */
    fun hasDownloaded():Boolean {
        // Embedded fonts count as present without any file.
        if (YanFontManager.embedFontNames.contains(fontname))
            return true
        // A font still in the downloading set reports false even if a partial file already exists
        // at localPath.
        if (YanFontManager.downloadingFonts.contains(fontId))
            return false

        if (File(localPath()).exists())
            return true
        return false
    }

    companion object {

        /**
         * Builds the import entry with id -100 so that isAddFontItem recognises it, and marks it
         * downloaded.
         */
        fun newAddFontItem():YanFontItem {
            val item = YanFontItem()
            item.fontId = -100
            item.fontname = "导入字体"
            item.autoDownload = 0
            item.state = yanFontState_Downloaded
            item.fonturl = null
            item.isvip = 0

            return item
        }
    }
}

/*
 * Keeps the HTML template used to lay out cards. It prefers a downloaded copy in the HTML
 * directory, falls back to the bundled asset, and reads the chosen file's text into memory.
 * reloadHtmlFilePath picks the path and clears both cached strings. getHtmlDataStr then lazily
 * builds the final string by putting YanFontManager's font rule in place of an empty @font-face
 * block. tryDownloadHtmlFile compares the server MD5 with the local file, downloads when they
 * differ, then reloads and posts CardsHtmlFileChanged.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import org.greenrobot.eventbus.EventBus

import java.io.File
import java.io.IOException

object YYCardHtmlManager {

    private var htmlFileName:String = "textlayout.html"

    val htmlFileSavePath:String = FileUtils.getHtmlDir()

    private var htmlFilePath:String? = "file:///android_asset/htmlres/textlayout.html"

    private var htmlDataStr:String? = ""

    private var finalHtmlDataStr:String? = ""

    init {
        // Runs on first access to the object, so the path and raw data are ready before any getter
        // is called.
        reloadHtmlFilePath()
    }

    fun getHtmlFileName() = htmlFileName

    @Synchronized
    fun reloadHtmlFilePath() {
        val p = htmlFileSavePath + htmlFileName
        val f = File(p)
        if (f.exists()) {
            this.htmlFilePath = if (!p.startsWith("file://")) "file://$p" else p
        } else {
            this.htmlFilePath = "file:///android_asset/htmlres/textlayout.html"
        }

        // 从file里面读html data
        this.htmlFilePath?.apply {
            htmlDataStr = null
            // Clearing the final string forces getHtmlDataStr to rebuild it from the newly read
            // raw data.
            finalHtmlDataStr = null
            if (contains("android_asset")) {
                htmlDataStr = FileUtils.readAssetFile(this)
            } else {
                // 去掉 "file://" 前缀得到本地文件路径
                val jf = substring(7)
                htmlDataStr = FileUtils.readFile(jf)
            }
        }
    }

    @Synchronized
    fun getHtmlFilePath() = this.htmlFilePath

    @Synchronized
    fun getHtmlDataStr():String? {
        // Also rebuilds when the last build gave null or empty, for example when the raw read
        // returned nothing.
        if (this.finalHtmlDataStr.isNullOrEmpty()){
            calFinalHtmlData()
        }
        return this.finalHtmlDataStr
    }


    private fun calFinalHtmlData() {
        // 当有转yan字体功能时,应该在这里进行html中样式是css替换
        finalHtmlDataStr = htmlDataStr?.run {
            // Every literal "@font-face{}" is replaced; fontHtml must be non-null here or the !!
            // throws.
            replace("@font-face{}", YanFontManager.fontHtml!!)
        }
    }

    var hasTryDownload = false
    // 尝试下载最新的htmlFile,并当下载到新文件后,发送消息通知更新UI
    fun tryDownloadHtmlFile() {

        // The flag is never reset, so only the first call in this process starts a check, whatever
        // its outcome.
        if (hasTryDownload){
            return
        }

        hasTryDownload = true

        asyncDispatch {
            val htmlurl = CMDManager.getSharedInstance().stringValueForCMD("CMD_HTMLURL", null)
            val fileMd5 = CMDManager.getSharedInstance().stringValueForCMD("CMD_HTMLMD5",null)

            val f = File(htmlFileSavePath + this.htmlFileName)
            var needDownload = true
            // Without both CMD values nothing is downloaded; when no local file exists,
            // needDownload stays true.
            if (htmlurl != null && fileMd5 != null) {
                if (f.exists()) {
                    val localFileMD5 = FileUtils.getFileMD5(f)
                    needDownload = (fileMd5 != localFileMD5)
                }

                if (needDownload && htmlFileSavePath != null) {
                    // On success the file is re-read and CardsHtmlFileChanged is posted;
                    // IOExceptions are dropped without any state change.
                    YYHttpRequestUtils.downloadFile(htmlurl, htmlFileSavePath, this.htmlFileName, {
                        //重新加载htmlFilePath
                        reloadHtmlFilePath()
                        //重新加载ShopCardsForHome
                        EventBus.getDefault().post(CardsHtmlFileChanged())
                    }, { _: IOException -> })
                }
            }
        }

    }


}

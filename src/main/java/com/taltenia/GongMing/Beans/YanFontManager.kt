/*
 * Manages the font catalogue: a list of fonts parsed from JSON, plus user-added custom fonts, with
 * each font's download state and a CSS @font-face string for HTML. At load, the catalogue JSON
 * from shared preferences (with the embedded string passed as the default) fills fontItemList, and
 * custom fonts are read from their own key. tmpAllFontList and fontHtml are then rebuilt, and a
 * state refresh and an auto download are scheduled. Downloads run through asyncDispatch, but their
 * callbacks change downloadingFonts and item states inside asyncUI, and each change is announced
 * as a FontDownloadStateChanged event on EventBus. Auto download goes one font at a time: each
 * successful download calls startAutoDownload again.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.google.gson.reflect.TypeToken
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.taltenia.GongMing.widget.YanWidgetUtils
import java.io.File
import org.greenrobot.eventbus.EventBus
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils

object YanFontManager {

    /**
     * 已自动下载的次数
     */
    var autoDownloadTime = 0

    /**
     * Preference keys: the first holds the full catalogue JSON (fonts and colors), the second
     * holds the Gson-serialised custom font list, or an empty string when there are none.
     */
    val SPKey_FontDataJson = "SPKey_FontDataJson"
    val SPKey_CustomFontJson = "SPKey_CustomFontJson"

    /**
     * 自带字体资源名称
     */
    val embedFontNames =
        arrayListOf(
            "FZQKBYSJW--GB1-0", // 方正清刻本悦宋
            "FZZXHJW--GB1-0",
            "FZSYJW--GB1-0", // 方正宋简体
            "FZSSJW--GB1-0", // 方正书宋简体
            "FZSXSLKJW--GB1-0",
            "SYS", "HelveticaNeue-Light",
            "FZKTK--GBK1-0", // 方正楷体
            "Huiwen-mincho"
        )

    /**
     * Last catalogue JSON that was parsed; parseJson overwrites it and saveFontList persists it.
     * Besides the font array it carries a "color" field, which parseJson passes to
     * ColorPatternManager.
     */
    var fontJsonString =
        "{\"font\": [{\"fontId\": 3,\"nickname\": \"方正书宋简体\",\"fontname\": \"FZSSJW--GB1-0\",\"autoDownload\": 0,\"fonturl\": \"\",\"coverurl\": \"https://cdn.example/fontpic/fzsong.png\",\"isvip\": 0}, {\"fontId\": 1,\"nickname\": \"方正宋简体\",\"fontname\": \"FZSYJW--GB1-0\",\"autoDownload\": 0,\"fonturl\": \"\",\"coverurl\": \"https://cdn.example/fontpic/fzsongyi.png\",\"isvip\": 0}, {\"fontId\": 2,\"nickname\": \"黑体\",\"fontname\": \"HelveticaNeue-Light\",\"autoDownload\": 0,\"fonturl\": \"\",\"coverurl\": \"https://cdn.example/fontpic/sys.png\",\"isvip\": 0}, {\"fontId\": 0,\"nickname\": \"方正清刻本悦宋\",\"fontname\": \"FZQKBYSJW--GB1-0\",\"autoDownload\": 0,\"fonturl\": \"\",\"coverurl\": \"https://cdn.example/fontpic/fzqk.png\",\"isvip\": 1}, {\"fontId\": 5,\"nickname\": \"方正楷体\",\"fontname\": \"FZKTK--GBK1-0\",\"autoDownload\": 0,\"fonturl\": \"\",\"coverurl\": \"https://cdn.example/fontpic/fzkai.png\",\"isvip\": 1}, {\"fontId\": 10,\"nickname\": \"方正仿宋\",\"fontname\": \"FZFSK--GBK1-0\",\"autoDownload\": 1,\"fonturl\": \"https://cdn.example/font/FZFSK.TTF\",\"coverurl\": \"https://cdn.example/fontpic/fzfangsong.png\",\"isvip\": 1}, {\"fontId\": 11,\"nickname\": \"思源柔黑\",\"fontname\": \"SiYuanRouHeiTC-Light\",\"autoDownload\": 0,\"fonturl\": \"https://cdn.example/font/SiYuanRouHeiTC-Light.ttf\",\"coverurl\": \"https://cdn.example/fontpic/siyuanrouhei.png\",\"isvip\": 1}, {\"fontId\": 12,\"nickname\": \"王汉宗中行书\",\"fontname\": \"HanWangShinSuMedium\",\"autoDownload\": 0,\"fonturl\": \"https://cdn.example/font/HanWangShinSuMediumFull.ttf\",\"coverurl\": \"https://cdn.example/fontpic/wanghanzongxing.png\",\"isvip\": 1}],\"color\": \"#ffffff,#000000 #222222,#D8D8D8 #EBEAE4,#5A5A51 #292939,#EEEEEE #312F24,#9C8B60 #BEB9B3,#3B382E #1E4251,#B99CA8\"}"

    /**
     * Fonts from the catalogue JSON. They come before customFontList in allFonts, so with the
     * default JSON firstFontId returns 3.
     */
    var fontItemList = ArrayList<YanFontItem>()

    var customFontList = ArrayList<YanFontItem>()

    /**
     * Built lazily: the getter calls calCurFontHtml only while the field is still null.
     * calCurFontHtml always assigns a string, possibly empty, so later reads return the cached
     * value until it is rebuilt.
     */
    var fontHtml: String? = null
        get() {
            if (field == null) {
                calCurFontHtml()
            }
            return field
        }
    /**
     * Snapshot of allFonts used for id lookups, so fontStringForFontId does not build a new list
     * on every call; onFontArrayChanged refreshes it.
     */
    val tmpAllFontList = ArrayList<YanFontItem>()

    /**
     * fontIds with a download in flight. An id is added in startDownloadFont and removed in either
     * callback; startAutoDownload starts nothing while this set is non-empty.
     */
    val downloadingFonts = HashSet<Int>()

    init {

        // 优先解析本地数据
        val fontData = SPUtils.getInstance(ContextUtils.getAppContext()).getString(SPKey_FontDataJson, fontJsonString)
        if (fontData != null) {
            parseJson(fontData)
        }
        // 自定义字体数据解析
        var customJson = SPUtils.getInstance(ContextUtils.getAppContext()).getString(SPKey_CustomFontJson, "")
        if (customJson != null && customJson.isNotEmpty()) {
            // A JSON "null" can make Gson return null despite the declared type, so the next check
            // restores an empty list.
            customFontList = GsonUtils.gsonInstance.fromJson(customJson, object : TypeToken<ArrayList<YanFontItem>>() {}.type)
            if (customFontList == null) {
                customFontList = ArrayList<YanFontItem>()
            }
        }

        // Builds tmpAllFontList and fontHtml from both lists; it must run after the custom list is
        // loaded so that custom @font-face entries are included.
        onFontArrayChanged()

        // 处理状态更新
        asyncUIDelay({
            // Runs after a 500 ms delay, then sets every item's state from the files on disk and
            // from downloadingFonts.
            reloadFontState()
        }, 500)

        calCurFontHtml()

        asyncUIDelay({
            // Auto download starts only after a 2000 ms delay; with the default JSON, only fontId
            // 10 has autoDownload > 0.
            startAutoDownload()
        }, 2000)
    }

    fun reloadFontState() {
        // Custom fonts always count as downloaded. A catalogue font counts as downloaded if its
        // file exists, as downloading if its id is in downloadingFonts, and otherwise as not
        // downloaded.
        for (item in allFonts()) {
            if (item.iscustom) {
                item.state = yanFontState_Downloaded
                continue
            }

            if (item.hasDownloaded()) {
                item.state = yanFontState_Downloaded
            } else {
                if (downloadingFonts.contains(item.fontId)) {
                    item.state = yanFontState_Downloading
                } else {
                    item.state = yanFontState_NotDownloaded
                }
            }
        }
    }


    /**
     * Returns a new list on each call, catalogue fonts first and then custom ones; changing it
     * does not change either source list.
     */
    fun allFonts(): java.util.ArrayList<YanFontItem> {
        val list = ArrayList<YanFontItem>()
        list.addAll(fontItemList)
        list.addAll(customFontList)
        return list
    }

    private fun onFontArrayChanged() {
        tmpAllFontList.clear()
        tmpAllFontList.addAll(allFonts())
        calCurFontHtml()
    }


    fun clearFont() {
        // Only files of catalogue fonts are deleted; custom font files and item state values are
        // left as they are.
        for (item in fontItemList) {
            if (item.hasDownloaded()) {
                if (item.localPath() != null) {
                    File(item.localPath()).delete()
                }
            }
        }
    }

    fun firstFontId(): Int {
        if (fontItemList.size > 0) {
            return fontItemList[0].fontId
        }
        // Returns 0 when the catalogue is empty. In the default JSON, 0 is also the id of a real
        // font.
        return 0
    }

    /// 字体下载完成后继续自动下载下一个字体
    fun onFontFinishDownload(fontItem: YanFontItem?) {
        // Continues the chain only after a real success, so an item whose file is missing does not
        // start the next download.
        if (fontItem == null || !fontItem.hasDownloaded()) {
            return
        }
        startAutoDownload()
    }

    fun startAutoDownload() {
        // 自动下载最多30次
        if (autoDownloadTime >= 30) {
            return
        }
        if (downloadingFonts.size > 0) {
            return
        }
        val list = ArrayList<YanFontItem>()
        list.addAll(fontItemList)
        // Iterates over a copy of fontItemList and starts only the first auto-download font that
        // is not yet downloaded; the break keeps it to one download at a time.
        for (item in list) {
            if (item.autoDownload > 0) {
                if (!item.hasDownloaded()) {
                    autoDownloadTime++
                    YanWidgetUtils.showToast("开始自动下载", ContextUtils.getAppContext())
                    startDownloadFont(item, true)
                    break
                }
            }
        }
    }


    /**
     * 字体下载是否是平滑方式
     */
    fun startDownloadFont(fontItem: YanFontItem, quite: Boolean) {
        // 无下载地址
        if (fontItem.fonturl.isNullOrEmpty()) {
            // In the default JSON, fonts with an empty fonturl end here.
            return
        }
        // 正在下载
        if (downloadingFonts.contains(fontItem.fontId)) {
            // For a download already running, the event is posted only when the item's state does
            // not show it yet; a quiet caller posts without changing the state.
            if (fontItem.state != yanFontState_Downloading) {
                if (!quite) {
                    fontItem.state = yanFontState_Downloading
                }
                EventBus.getDefault().post(FontDownloadStateChanged(fontItem))
            }
            return
        }
        // 已经下载
        if (fontItem.hasDownloaded()) {
            fontItem.state = yanFontState_Downloaded
            EventBus.getDefault().post(FontDownloadStateChanged(fontItem))
            return
        }
        // The id is marked before the download is dispatched, so a second call made before a
        // callback runs takes the branch above.
        downloadingFonts.add(fontItem.fontId)
        // In quiet mode no start event is posted and the state is left as it is, but the success
        // and failure callbacks below still set the state and post events.
        if (!quite) {
            fontItem.state = yanFontState_Downloading
            EventBus.getDefault().post(FontDownloadStateChanged(fontItem))
        }
        LogUtils.i("开始下载字体 | " + fontItem.saveName() + " | " + fontItem.fontId + " | " + fontItem.fonturl)

        asyncDispatch {
            YYHttpRequestUtils.downloadFile(fontItem.fonturl!!,
                FileUtils.getHtmlDir(),
                fontItem.saveName()!!,
                null,
                successCallback = {
                    // 下载成功
                    asyncUI {
                        // The id is removed before onFontFinishDownload, because startAutoDownload
                        // refuses to start anything while downloadingFonts is non-empty.
                        downloadingFonts.remove(fontItem.fontId)
                        fontItem.state = yanFontState_Downloaded
                        EventBus.getDefault().post(FontDownloadStateChanged(fontItem))
                        onFontFinishDownload(fontItem)
                        LogUtils.i("下载字体成功 | " + fontItem.saveName() + " | " + fontItem.fontId)
                    }
                },
                failCallback = {
                    // 下载失败
                    asyncUI {
                        // Any file left at the font's local path after a failure is deleted, so
                        // hasDownloaded will not count it as downloaded.
                        val file = File(fontItem.localPath())
                        if (file.exists()) {
                            file.delete()
                        }
                        downloadingFonts.remove(fontItem.fontId)
                        fontItem.state = yanFontState_NotDownloaded
                        EventBus.getDefault().post(FontDownloadStateChanged(fontItem))
                        LogUtils.i("下载字体失败 | " + fontItem.saveName() + " | " + fontItem.fontId)
                    }
                }
            )
        }
    }


    fun fontStringForFontId(fontId: Int): String {
        // Rebuilds the snapshot if it is empty, for example when a lookup comes before any
        // rebuild.
        if (tmpAllFontList.size <= 0) {
            onFontArrayChanged()
        }
        for (font in tmpAllFontList) {
            if (font.fontId == fontId) {
                if (font.fontname != null) {
                    return font.fontname!!
                }
            }
        }
        // Used when no font matches the id or the matching font has a null fontname. With the
        // default JSON, id 10 gives "FZFSK--GBK1-0", id 4 gives "FZSXSLKJW--GB1-0" and id 99 gives
        // "FZSSJW--GB1-0".
        if (fontId == 4) {
            return "FZSXSLKJW--GB1-0"
        }
        return "FZSSJW--GB1-0"
    }


    fun calCurFontHtml() {
        var html = ""
        val builtInFonts =
            hashSetOf(
                "FZSSJW--GB1-0", // 方正书宋简体
                "FZSXSLKJW--GB1-0",
                "FZQKBYSJW--GB1-0", // 方正清刻本悦宋
                "FZSYJW--GB1-0", // 方正宋简体
                "FZKTK--GBK1-0"            // 方正楷体
            )
        for (item in allFonts()) {
            // Fonts in this set get no @font-face entry. With the default JSON, the fonts with ids
            // 3, 1, 0 and 5 are skipped, and four blocks are built: HelveticaNeue-Light,
            // FZFSK--GBK1-0, SiYuanRouHeiTC-Light and HanWangShinSuMedium, followed by any custom
            // fonts.
            if (item.fontname in builtInFonts) {
                continue
            }
            val src = item.htmlSrc()
            val fontFace = "@font-face {\n" +
                    "        font-family: '" + item.fontname + "';\n" +
                    "        src:url(\"" + src + "\");\n" +
                    "        font-display: fallback;\n" +
                    "    }"
            html += fontFace
        }
        fontHtml = html
    }

    private fun parseJson(json: String?) {
        if (json != null) {
            fontJsonString = json
            val data = GsonUtils.gsonInstance.fromJson(fontJsonString, YanFontAndColorData::class.java)
            if (data != null && data.color != null) {
                ColorPatternManager.updateColorData(data.color!!)
            }
            // The font list is replaced only when the parsed array has at least one item; an empty
            // or missing array keeps the current fontItemList.
            if (data.font?.size ?: 0 > 0) {
                fontItemList.clear()
                fontItemList.addAll(data.font!!)
            }
            // Every successful parse writes the JSON back, including the one done at load.
            SPUtils.getInstance(ContextUtils.getAppContext()).putString(SPKey_FontDataJson, json)
        }
    }


    fun refreshFromServer() {
        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_GetTempStorage,
                YYHttpRequestUtils.BASE_URL,
                hashMapOf("i" to "19"),
                successCallback = {
                    asyncUI {
                        try {
                            val body = it?.string()
                            if (body != null && body.isNotEmpty()) {
                                // parseJson already stores the body. saveFontList then rebuilds
                                // tmpAllFontList and fontHtml for the new list, and
                                // reloadFontState sets states for the new items.
                                parseJson(body)
                                saveFontList()
                                reloadFontState()
                            }
                        } catch (e: Exception) {
                        }
                    }
                },
                failCallback = { err, errMsg ->

                })
        }
    }


    private fun saveFontList() {
        onFontArrayChanged()
        SPUtils.getInstance(ContextUtils.getAppContext())
            .putString(SPKey_FontDataJson, fontJsonString)
    }

    private fun saveCustomFontList() {
        onFontArrayChanged()
        // An empty list is stored as an empty string, which the loader treats as "no custom
        // fonts".
        if (customFontList.size > 0) {
            val s = GsonUtils.gsonInstance.toJson(customFontList)
            SPUtils.getInstance(ContextUtils.getAppContext())
                .putString(SPKey_CustomFontJson, s)
        } else {
            SPUtils.getInstance(ContextUtils.getAppContext())
                .putString(SPKey_CustomFontJson, "")
        }
    }

}

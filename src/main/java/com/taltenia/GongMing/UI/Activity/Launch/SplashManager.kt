/*
 * Keeps splash items in a list that is saved as a set of JSON strings in private preferences. On
 * first use the list is loaded, sorted and cleared of expired items. tryPullSplashItems requests
 * new items, SplashPullSuccessHandler merges them on the main thread, and startDownloadImages
 * saves each image to its path and marks the item finished. getCurSplashItem picks a downloaded
 * item and counts the show. Changes are written through setNeedSaveToLocal's one-second coalesced
 * save. A separate per-day show count is kept under two keys, and an event is posted when
 * splashShowEnd becomes true.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatchDelay
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.taltenia.GongMing.Beans.SplashActivityFinishedEvent
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils

import java.io.File
import java.util.Date

import org.greenrobot.eventbus.EventBus

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils

object SplashManager {

    private val sp: SharedPreferences =
        ContextUtils.getAppContext().getSharedPreferences("SPL", Context.MODE_PRIVATE)
    /**
     * One Editor is shared by saveToLocal and saveGDTSPLData. Each synchronous commit writes
     * whatever either of them has put so far.
     */
    private val spEditor: SharedPreferences.Editor = sp.edit()

    // Daily count of GDT splash shows; reset when the stored day differs from today
    private var GDTSPLShowTimeKey = "GDTShowTimeKey"
    private var GDTSPLDAYKey = "GDTSPLDAYKey"
    var gdtShowTime = 0
    /**
     * This is captured once, when the object is first accessed. init compares it with the stored
     * day, and increaseGDTTime saves under it.
     */
    private var curDays = DateTimeUtils.getCurrentDay()
    /**
     * Every assignment of true posts the event, even when the value was already true; false posts
     * nothing.
     */
    var splashShowEnd = false
        set(value) {
            field = value
            if (value) {
                EventBus.getDefault().post(SplashActivityFinishedEvent(1))
            }
        }

    /**
     * The sort leaves the highest splashid last, which tryPullSplashItems reads.
     */
    internal fun sortList() {
        if (itemList.size > 1)
            itemList.sortWith(splashItemComparator())
    }

    fun saveToLocal() {
        try {
            // Items with identical JSON collapse into one entry. An exception anywhere skips the
            // commit, so nothing from that call is saved.
            val set = LinkedHashSet<String>()
            itemList.forEach {
                val jsonitem = GsonUtils.getGsonInstance().toJson(it)
                if (jsonitem != null) {
                    set.add(jsonitem)
                }
            }
            spEditor.putStringSet("str", set)
            spEditor.commit()
        } catch (e: Exception) {

        }
    }

    var tmpDelayLoadUrl: String? = null

    /**
     * This is declared before the init block that fills it, because object properties and init
     * blocks run in textual order.
     */
    internal val itemList = ArrayList<SplashItem>()


    init {
        val securitySpaceSet = sp.getStringSet("str", LinkedHashSet())
        // An entry that fails to parse ends the loop, so only the items read before it are kept.
        try {
            securitySpaceSet?.forEach {
                val item = GsonUtils.getGsonInstance().fromJson(it, SplashItem::class.java)
                if (item != null)
                    itemList.add(item)
            }
        } catch (e: Exception) {

        }
        sortList()
        // Preferences are written back only when something expired.
        if (clearExpiratedItems() > 0) {
            saveToLocal()
        }
        gdtShowTime = sp.getInt(GDTSPLShowTimeKey, 0)
        if (sp.getString(GDTSPLDAYKey, "") != curDays) {
            gdtShowTime = 0
            saveGDTSPLData(gdtShowTime, curDays)
        }
    }

    internal var needSaveToLocal = false
    @Synchronized
    fun setNeedSaveToLocal() {
        // Later calls return here until the task clears the flag. For example, three downloads
        // finishing within one second lead to a single write.
        if (needSaveToLocal)
            return
        needSaveToLocal = true
        asyncDispatchDelay(setNeedSaveToLocalTask, 1000)
    }

    // 延迟执行的保存：清掉标记后写入本地
    private val setNeedSaveToLocalTask: () -> Unit = {
        synchronized(this) {
            // The flag is cleared before writing, so a change made during saveToLocal schedules
            // another save instead of being dropped.
            needSaveToLocal = false
        }
        saveToLocal()
    }

    // 拉取启动图列表（getsplashscreen）
    private fun tryPullSplashItemsTask(params: HashMap<String, String>): () -> Unit = {
        YYHttpRequestUtils.getRequestForRspBody(YYHttpRequestUtils.url_GetSplash, YYHttpRequestUtils.BASE_URL,
                params, SplashPullSuccessHandler, SplashPullErrorHandler)
    }

    fun tryPullSplashItems() {
        val params = HashMap<String, String>()
        if (itemList.size > 0)
            // The last item, which has the highest splashid after sortList, is sent. With no items
            // the parameter is left out.
            params["splashid"] = itemList.last().splashid
        params["screenwidth"] = UIUtils.screenWidth.toString()
        params["screenheight"] = UIUtils.screenHeight.toString()
        // The request runs through asyncDispatch, and results go to SplashPullSuccessHandler or
        // SplashPullErrorHandler.
        asyncDispatch(tryPullSplashItemsTask(params))
    }

    private var hasStartDownloadImage = false

    @Synchronized
    fun startDownloadImages() {
        itemList?.forEach {
            if (it.finishdownload)
                return@forEach
            val savePath = it.getImageSavePath()
            val file = File(savePath)
            // An image already at its save path counts as downloaded and is not fetched again.
            if (file.exists()) {
                it.finishdownload = true
                setNeedSaveToLocal()
                return@forEach
            }
            // The lock covers only starting the loads, because onResourceReady runs later. An item
            // whose load or save fails stays unfinished, so the next call tries it again.
            GlideApp.with(UIUtils.getContext())
                .asBitmap()
                .load(it.imageurl).into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        transition: Transition<in Bitmap?>?
                    ) {
                        if (resource != null && FileUtils.saveImageToFilePath(resource, savePath)) {
                            it.finishdownload = true
                            setNeedSaveToLocal()
                        }
                    }
                })
        }
    }

    private fun clearExpiratedItems(): Int {
        val list = ArrayList<SplashItem>()
        itemList.forEach {
            if (it.isExpirated()) {
                list.add(it)
            }
        }
        list.forEach {
            val savePath = it.getImageSavePath()
            val file = File(savePath)
            // The image file is removed right away, unless an item that stays shows it too.
            if (itemList.none { kept -> kept !in list && kept.getImageSavePath() == savePath })
                file.delete()
        }
        itemList.removeAll(list)
        // The count tells init whether a save is needed.
        return list.size
    }


    fun getCurSplashItem(): SplashItem? {
        val curDate = Date()
        // List order sets priority: the first downloaded item whose needShow passes wins, and its
        // hasshowtimes is counted against showtimes.
        itemList.forEach {
            if (it.finishdownload) {
                if (it.needShow(curDate)) {
                    // Every call that returns an item counts a show, so calling it only to check
                    // also uses up one of showtimes.
                    it.hasshowtimes++
                    setNeedSaveToLocal()
                    return it
                }
            }
        }
        // Returns null when no item is downloaded or none passes needShow.
        return null
    }

    fun increaseGDTTime() {
        gdtShowTime = gdtShowTime + 1
        saveGDTSPLData(gdtShowTime, curDays)
    }

    /**
     * Used by init for the reset and by increaseGDTTime. An exception is swallowed, so gdtShowTime
     * can differ from the stored count.
     */
    fun saveGDTSPLData(count: Int, day: String) {
        try {
            spEditor.putInt(GDTSPLShowTimeKey, count)
            spEditor.putString(GDTSPLDAYKey, day)
            spEditor.commit()
        } catch (e: Exception) {

        }
    }

}

/**
 * 启动图排序：按 splashid 从小到大（数字比较，非数字按字符串），最后一个即最新的，拉取时作为 splashid 上传。
 */
internal fun splashItemComparator(): Comparator<SplashItem> = Comparator { a, b ->
    val idA = a.splashid?.toLongOrNull()
    val idB = b.splashid?.toLongOrNull()
    // Example: "9" and "10" both parse, so 9 sorts first, whereas as strings "10" would come
    // first. If either id is not a number or is null (read as ""), both ids compare as strings.
    if (idA != null && idB != null) idA.compareTo(idB) else (a.splashid ?: "").compareTo(b.splashid ?: "")
}

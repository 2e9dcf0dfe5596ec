/*
 * Parses a pull response into a SplashItemList. On the main thread it appends the items to
 * SplashManager, re-sorts and saves them, then starts image downloads.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI

import okhttp3.ResponseBody

import bramenix.kyle.library_third.gson.GsonUtils

internal object SplashPullSuccessHandler: Function1<ResponseBody?, Unit> {
    override fun invoke(bodyparam: ResponseBody?) {
        var itemList : SplashItemList? = null
        try {
            itemList = GsonUtils.getGsonInstance().fromJson<SplashItemList>(bodyparam?.string(), SplashItemList::class.java)
        }catch (e :Exception){

        }
        // A null body or a parse failure leaves itemList null, so nothing is merged. Downloads are
        // still started for items already held.
        if (itemList != null) {
            val pulled = itemList.splashlist
            asyncUI {
                // Items are appended without checking splashid. Only entries with identical JSON
                // collapse in saveToLocal's set.
                SplashManager.itemList.addAll(pulled)
                SplashManager.sortList()
                SplashManager.saveToLocal()
            }
        }
        asyncUI(pullUiTask)
    }

    // 新拉到的启动图在主线程开始下载（Glide 的 into 须在主线程调用）
    private val pullUiTask: () -> Unit = {
        SplashManager.startDownloadImages()
    }
}

/*
 * Keeps the square's tag list in memory and persists it as JSON through SystemConfigManager. On
 * first access, the init block loads the stored JSON under SysConf_SquareTab, or an embedded
 * default when nothing is stored. startRequestTabsDataWithCompletion fetches fresh tabs on a
 * background task. Only a successful parse replaces the in-memory item and saves it, on the UI
 * thread.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.gson.GsonUtils
import java.io.IOException

/**
 * 用于管理  广场-标签数据
 */
object SquareTagDataManager {
    /**
     * The item is only ever replaced whole, never edited in place here, so readers see the last
     * value set by init or by a successful request.
     */
    var squareTagDataItem: SquareTagDataItem = SquareTagDataItem(ArrayList(), 0)
        set
    
    init {
        // The stored value is the JSON string written by save, so toString returns it unchanged;
        // the literal is used only when getConf finds the key in neither map.
        val temp =
            SystemConfigManager.getConf(SysConf_SquareTab)?.toString() ?: "{\"tags\":[{\"tagid\":\"100000\",\"tagtype\":\"0\",\"tagname\":\"热门\"},{\"tagid\":\"100001\",\"tagtype\":\"0\",\"tagname\":\"发现\",\"subtags\":[{\"tagid\":\"-1\",\"tagtype\":\"0\",\"tagname\":\"所有\"},{\"tagid\":\"-2\",\"tagtype\":\"0\",\"tagname\":\"原创\"},{\"tagid\":\"0\",\"tagtype\":\"0\",\"tagname\":\"文字\"},{\"tagid\":\"1000\",\"tagtype\":\"0\",\"tagname\":\"诗\"},{\"tagid\":\"3\",\"tagtype\":\"0\",\"tagname\":\"电影\"},{\"tagid\":\"1\",\"tagtype\":\"0\",\"tagname\":\"语录\"},{\"tagid\":\"2\",\"tagtype\":\"0\",\"tagname\":\"歌词\"}]},{\"tagid\":\"100002\",\"tagtype\":\"0\",\"tagname\":\"话题\",\"subtags\":[{\"tagid\":\"100003\",\"tagtype\":\"0\",\"tagname\":\"发现\"},{\"tagid\":\"100004\",\"tagtype\":\"0\",\"tagname\":\"我参与的\"}]}], \"sindex\":\"1\"}"
        this.squareTagDataItem = GsonUtils.gsonInstance.fromJson(
            temp,
            SquareTagDataItem::class.java
        )
    }
    
    fun startRequestTabsDataWithCompletion(completion: (() -> Unit)?){
        asyncDispatch {
            YYHttpRequestUtils.getRequestForRspBody(
                YYHttpRequestUtils.url_GetSquareTabs,
                YYHttpRequestUtils.BASE_URL,
                HashMap(),
                { res ->
                    val temp = try{
                        GsonUtils.gsonInstance.fromJson(
                            res?.string(),
                            SquareTagDataItem::class.java
                        ) as SquareTagDataItem
                    }catch (e: Exception){
                        // Leaves the response lambda, so a body that fails to parse keeps the old
                        // item and never invokes completion.
                        return@getRequestForRspBody
                    }
    
                    // The item is replaced and saved before completion runs, so completion already
                    // sees the new data.
                    asyncUI {
                        temp?.let {
                            squareTagDataItem = it
                            save()
                        }
                        completion?.invoke()
                    }
                },
                {
                        // Network errors are ignored: the item stays as it was and completion is
                        // not invoked.
                        _: IOException?, errString: String ->
                }
            )
        }
    }
    
    /**
     * Writes to the unclearable map, so SystemConfigManager.clearData leaves the tabs in place;
     * saveNow true commits immediately.
     */
    fun save(){
        GsonUtils.gsonInstance.toJson(squareTagDataItem)?.let {
            SystemConfigManager.setUnClearableConfig(SysConf_SquareTab, it, true)
        }
    }
    
}

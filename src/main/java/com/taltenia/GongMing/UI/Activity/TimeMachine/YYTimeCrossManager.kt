/*
 * Keeps the set of chosen days as yyyy-MM-dd strings, shared by UI queries and saves. The init
 * block loads the saved strings on a background task, so containsDate can answer false until that
 * load ends. addHistory adds a day and saves a copy of the whole set in the background. Every
 * access to the set locks on the set itself.
 */
package com.taltenia.GongMing.UI.Activity.TimeMachine

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils

import java.text.SimpleDateFormat
import java.util.Date

/*
 时间机器的管理类，负责历史数据、选定的日期数据的管理。
 */
object YYTimeCrossManager{

    val startDate: Date
    var spKey = "TimeCrossHis"
        private set
    val df = SimpleDateFormat("yyyy-MM-dd")

    private var selectedDateSet = HashSet<String>()


    /**
     * 用于判断 Date 对象是否被选中了。
     */
    fun containsDate(date: Date) = synchronized(selectedDateSet) { selectedDateSet.contains(df.format(date)) }


    init {
        // The start date comes from the CMD_CrossStartTime value, with the given string as its
        // default.
        startDate = DateTimeUtils.dateFromString(CMDManager.getSharedInstance().stringValueForCMD("CMD_CrossStartTime", "2016-01-01 00:00:00"))
        spKey = "TimeCrossHis"


        asyncDispatch {
            //取出历史数据
            val stored = SPUtils.getInstance(UIUtils.getContext()).getStringSet(spKey)
            synchronized(selectedDateSet) {
                stored.forEach {
                    selectedDateSet.add(it)
                }
            }
        }
    }

    /**
     * 添加历史数据，并将它们保存到本地
     */
    fun addHistory(date: Date?) {
        if (date != null) {
            val dateStr = df.format(date)   //要存到本地，存字符串就可以了
            synchronized(selectedDateSet) {
                // A day that is already present returns early, so no save is queued for it.
                if (selectedDateSet.contains(dateStr)) return else selectedDateSet.add(dateStr)
            }
            asyncDispatch {
                saveToLocal()
            }
        }
    }


    /**
     * 用于把历史数据保存到本地
     */
    fun saveToLocal() {
        // Copying under the lock lets the write run without holding it, and keeps later adds out
        // of this write.
        val snapshot = synchronized(selectedDateSet) { HashSet(selectedDateSet) }
        SPUtils.getInstance(UIUtils.getContext()).putStringSet(spKey, snapshot)
    }
}

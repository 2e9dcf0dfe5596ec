/*
 * Keeps red-dot tasks read from the CMD_RedDot config entry and decides per task name whether a
 * badge is still due. A persisted boolean under each task's storeId records that the user has
 * already handled it.
 */
package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.Utils.SPUtils
import java.util.Date
import bramenix.kyle.library_third.context.ContextUtils

/*
1. 读取cmd中redot信息存入redotArray
2. 检查某页面是否有redot
3. 调用者根据redot信息进行存储，来区别是否显示红点
 */
object YanRedDotManager {
    var RedDotTask_FindTab = "RedDotTask_FindTab"
        private set
    var RedDotTask_NewProduct = "RedDotTask_NewProduct"
        private set

    var redDotArray = ArrayList<YYRedDotTask>()

    init {
        RedDotTask_FindTab = "RedDotTask_FindTab"
        RedDotTask_NewProduct = "RedDotTask_NewProduct"

        redDotArray = ArrayList<YYRedDotTask>()

        readFromCMD()
    }

    fun readFromCMD() {
        // The list is cleared first so that repeated calls replace entries instead of appending
        // them. A null array leaves the list empty, and elements that are not maps are skipped.
        redDotArray.clear()
        val redDots = CMDManager.getSharedInstance().arrayValueForCMD("CMD_RedDot",null)
        redDots?.let {
            it as ArrayList<*>
            for (dot in it) {
                if (dot is Map<*,*>) {
                    val task = YYRedDotTask()
                    task.fillData(dot)
                    redDotArray.add(task)
                }
            }
        }
    }

    //cmd 返回给定的task是否还需要还是显示
    fun shouldShowRedDot(taskName:String?):YYRedDotTask? {
        taskName?.let { task ->
            redDotArray.firstOrNull {
                val taskname = it.taskname
                // A task matches only if its name is equal, its expiry date is still in the future
                // and its storeId flag is unset; the first match wins when names repeat.
                taskname != null && taskname == task && it.expdate != null && it.expdate!!.after(
                        Date()
                ) && !SPUtils.getInstance(ContextUtils.appContext)
                    .getBoolean(
                            it.storeId(),
                            false
                    )
            }?.let {
                return it
            }
        }

        return null
    }

    //用户表明已经处理了指定的redot
    fun hasShowRedDotTask(yyRedDotTask: YYRedDotTask?) {
        // Once this flag is stored, shouldShowRedDot no longer returns the task.
        yyRedDotTask?.storeId()?.let {
            SPUtils.getInstance(ContextUtils.appContext).putBoolean(it, true)
        }
    }
}

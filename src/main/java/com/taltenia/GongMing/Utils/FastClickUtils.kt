/*
 * Rejects repeated clicks that arrive within a delay window. All callers share one lastClickTime.
 */
package com.taltenia.GongMing.Utils

object FastClickUtils {

    val DEFAULT_DELAY_TIME = 500

    var lastClickTime: Long = 0

    /**
    * @param delay 延迟点击的毫秒值；默认500毫秒，调用方可自定义延迟时间  单位：毫秒
    * @return 返回true表示快速连击
    */
    fun isFastClick(delay: Int = DEFAULT_DELAY_TIME): Boolean {
        var flag = true
        val currentClickTime = System.currentTimeMillis()
        val dif = currentClickTime - lastClickTime
        // A zero or negative delay falls back to 500 ms.
        val delayTime = if (delay <= 0) {
            DEFAULT_DELAY_TIME
        } else {
            delay
        }
        // lastClickTime changes only on an accepted click, so rejected taps never extend the
        // window. For example, after a click accepted at 1000, a call at 1300 returns true and a
        // call at 1600 returns false.
        if (dif >= delayTime) {
            flag = false
            lastClickTime = currentClickTime
        }

        return flag
    }
}

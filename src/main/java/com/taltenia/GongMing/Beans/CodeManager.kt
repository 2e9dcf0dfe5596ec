/*
 * Keeps an invited flag that is set once, on first access, from the "xc" preference. That value is
 * a four-character key followed by StringUtils.md5 of the key with "x", and invited is true only
 * when the suffix matches. saveToLocal writes a new such value without changing the flag, and
 * checkCode hands a CheckCodeTask to asyncDispatch.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.StringUtils
import bramenix.kyle.library_third.context.ContextUtils

object CodeManager {

    var isInvited: Boolean = false
        @JvmName("isInvitedValue") get

    fun isInvited(): Boolean = isInvited

    init {
        loadFromLocal()
    }

    private fun loadFromLocal() {
        val s =
            SPUtils.getInstance(ContextUtils.getAppContext()).getString("xc", "")

        if (s != null && s.length > 0) {
            val key = s.substring(0, 4)
            val checkCode = s.substring(4, s.length)

            isInvited = checkCode.equals(StringUtils.md5(key.toString(), "x"))

        } else {
            isInvited = false
        }
    }

    fun saveToLocal() {
        // Math.random() lies in [0,1), so r1 is always a four-digit number from 1000 to 9999 (0.5
        // gives 5.5 × 1000 = 5500), which matches the four-character split in loadFromLocal.
        val r1 = ((Math.random() * 9 + 1) * 1000).toInt()
        val s1 = StringUtils.md5(r1.toString(), "x")
        val s = r1.toString() + s1
        SPUtils.getInstance(ContextUtils.getAppContext()).putString("xc", s)
    }

    fun checkCode(code: String, completion: (() -> Unit)?) {
        val task = CheckCodeTask(code, completion)
        asyncDispatch(task)
    }
}

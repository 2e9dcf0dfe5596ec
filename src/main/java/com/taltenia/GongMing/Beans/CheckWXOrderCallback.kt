/*
 * Adapts a request-failure callback: it ignores the exception and passes the error text with false
 * to the optional completion inside asyncUI.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import java.io.IOException

class CheckWXOrderCallback(private val completion: ((String, Boolean) -> Unit)?) :
        ((IOException?, String) -> Unit) {

    override fun invoke(e: IOException?, errString: String) {
        asyncUI {
            completion?.invoke(errString, false)
        }
    }
}

/*
 * Failure callback for a CheckCodeTask that ignores the error and message and passes a
 * CheckCodeFailureUi wrapping itself to asyncUI.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import java.io.IOException

internal class CheckCodeFailure(
    val outer: CheckCodeTask
) : (IOException?, String) -> Unit {
    override fun invoke(error: IOException?, errString: String) {
        asyncUI(CheckCodeFailureUi(this))
    }
}

/*
 * Success callback for a CheckCodeTask that ignores the body and passes a CheckCodeSuccessUi
 * wrapping itself to asyncUI.
 */
package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import okhttp3.ResponseBody

internal class CheckCodeSuccess(
    val outer: CheckCodeTask
) : (ResponseBody?) -> Unit {
    override fun invoke(body: ResponseBody?) {

        asyncUI(CheckCodeSuccessUi(this))
    }

}

/*
 * Sends analytics events through MobclickAgent using the app context, including tag-exposure
 * events under "SquareTag" with a category.
 */
package com.taltenia.GongMing.Beans

import com.umeng.analytics.MobclickAgent
import bramenix.kyle.library_third.context.ContextUtils

object YYStatisManager {

    fun reportEvent(event: String) {
        MobclickAgent.onEvent(ContextUtils.getAppContext(), event)
    }

    /**
     * Two special tag ids map to fixed labels and return early; other tags report their tagname,
     * and a null tag or name sends nothing.
     */
    fun reportTagExpose(yanItem: YanTag?) {
        yanItem?.takeIf { it.tagid == YanTag.TagId_ALL }?.let {
            MobclickAgent.onEvent(ContextUtils.getAppContext(), "SquareTag", hashMapOf("category" to "所有"))
            return
        }
        yanItem?.takeIf { it.tagid == YanTag.TagId_Origin }?.let {
            MobclickAgent.onEvent(ContextUtils.getAppContext(), "SquareTag", hashMapOf("category" to "原创"))
            return
        }
        yanItem?.tagname?.let {
            MobclickAgent.onEvent(ContextUtils.getAppContext(), "SquareTag", hashMapOf("category" to it))
        }
    }
}

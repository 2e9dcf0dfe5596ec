/*
 * Tag-manager callback that carries a user tag number; its onMessage takes no action on the
 * result.
 */
package com.taltenia.GongMing.push

import com.umeng.message.common.inter.ITagManager
import com.umeng.message.tag.TagManager

class TagCallback(val userTag: Int) : TagManager.TCallBack {
    override fun onMessage(success: Boolean, result: ITagManager.Result?) {
    }
}

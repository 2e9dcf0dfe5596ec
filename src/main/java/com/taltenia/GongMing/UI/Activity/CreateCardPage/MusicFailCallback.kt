/*
 * Forwards a music failure's optional exception and message to the held fragment's onMusicFail,
 * with that call wrapped in asyncUI.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI

internal class MusicFailCallback(private val fragment: NewTextCardFragment) :
    (Exception?, String) -> Unit {
    override fun invoke(error: Exception?, message: String) {
        asyncUI {
            fragment.onMusicFail(error, message)
        }
    }
}

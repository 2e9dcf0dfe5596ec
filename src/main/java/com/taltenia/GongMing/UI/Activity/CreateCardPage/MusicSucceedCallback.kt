/*
 * Passes a possibly null card from a successful music step to the held fragment's onMusicSucceed,
 * wrapped in asyncUI.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.BaseTextCard

internal class MusicSucceedCallback(private val fragment: NewTextCardFragment) :
    (BaseTextCard?) -> Unit {
    override fun invoke(card: BaseTextCard?) {
        asyncUI {
            fragment.onMusicSucceed(card)
        }
    }
}

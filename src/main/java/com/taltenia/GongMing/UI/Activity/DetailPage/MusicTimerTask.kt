/*
 * Timer task that posts each tick to the UI thread through asyncUI, because TimerTask runs on a
 * background thread, and then refreshes the fragment's music progress.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI

import java.util.TimerTask

class MusicTimerTask(private val fragment : DetailTextCardFragment) : TimerTask() {
    override fun run() {
        asyncUI {
            fragment.detailFragmentUpdateMusicProgress()
        }
    }
}

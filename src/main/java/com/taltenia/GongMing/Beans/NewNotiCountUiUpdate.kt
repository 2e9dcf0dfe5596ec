package com.taltenia.GongMing.Beans

import org.greenrobot.eventbus.EventBus

/**
 * On the UI thread: tells the tab bar and the notice page that noticount new notices arrived.
 */
class NewNotiCountUiUpdate(private val noticount: Int) : () -> Unit {
    override fun invoke() {
        EventBus.getDefault().post(GotNewNoticeEvent(noticount))
    }
}

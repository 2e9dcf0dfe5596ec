/*
 * Sample calls to the async dispatch helpers, the card-list callback and EventBus registration and
 * posting, with one subscriber method for SampleMessage.
 */
package com.taltenia.GongMing.sample

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.SampleMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DemoClass {

    fun test() {

        asyncDispatch { }

        asyncUI { }

        asyncUIDelay({ }, 100)

        // getTextCardList has an empty body, so this callback never runs.
        getTextCardList { it.get(0) }

        EventBus.getDefault().register(this)

        // The post below happens after unregister, so onSampleMessage on this instance does not
        // receive it.
        EventBus.getDefault().unregister(this)

        val sampleMessage = SampleMessage("hello")
        EventBus.getDefault().post(sampleMessage)
    }

    @Subscribe
    fun onSampleMessage(message: SampleMessage) {
    }

    private fun getTextCardList(callBack: (List<Any>) -> Unit) {

    }
}

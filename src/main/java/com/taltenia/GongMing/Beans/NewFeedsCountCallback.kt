/*
 * Handles the new-feeds count reply: a non-negative "feedcount" updates FeedManager.newFeedsCount,
 * then an EventBus event carries the current count, and the in-flight flag is always cleared.
 */
package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.Utils.StringUtils
import org.greenrobot.eventbus.EventBus

internal object NewFeedsCountCallback : (HashMap<String, Any?>?) -> Unit {
    override fun invoke(map: HashMap<String, Any?>?) {
        if (map?.get("feedcount") != null) {
            val count = StringUtils.getIntValue(map?.get("feedcount"), -1)
            if (count >= 0) {
                FeedManager.newFeedsCount = count
            }
            EventBus.getDefault().post(NewFeedsCountEvent(FeedManager.newFeedsCount))
        }
        FeedManager.isGettingFeedsCount = false
    }
}

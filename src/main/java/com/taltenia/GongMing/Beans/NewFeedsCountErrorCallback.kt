/*
 * Clears FeedManager.isGettingFeedsCount on error so a later request can be sent.
 */
package com.taltenia.GongMing.Beans

import java.io.IOException

internal object NewFeedsCountErrorCallback : (IOException?, String) -> Unit {
    override fun invoke(e: IOException?, errString: String) {
        FeedManager.isGettingFeedsCount = false
    }

}

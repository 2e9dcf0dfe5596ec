/*
 * Error handler for the like check. It ignores the failure and leaves hasCheckedLikeState unset,
 * so a later loadLikeState call can ask again.
 */
package com.taltenia.GongMing.UI.Component

import java.io.IOException

internal object DetailTextCardViewLikeStateErrorCallback: Function2<IOException?, String, Unit> {
    override fun invoke(e: IOException?, errString: String) {
    }
}

/*
 * Handles a failed splash pull by doing nothing, leaving the held items unchanged.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import java.io.IOException

internal object SplashPullErrorHandler: (IOException?, String) -> Unit {
    override fun invoke(e: IOException?, errString: String) {
    }
}

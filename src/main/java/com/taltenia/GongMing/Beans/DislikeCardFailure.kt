/*
 * Failure callback used by DislikeCardRequest; it ignores both arguments.
 */
package com.taltenia.GongMing.Beans

import java.io.IOException

internal val DislikeCardFailure = fun(e: IOException?, errString: String) {

}

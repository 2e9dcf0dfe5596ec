/*
 * Failure callback that ignores its exception and error text.
 */
package com.taltenia.GongMing.Beans

import java.io.IOException

internal val OvResponseFailure = fun(e: IOException?, res: String) {
}

/*
 * Failure callback for the ix request sent by OvResponseHandler; it does nothing.
 */
package com.taltenia.GongMing.Beans

import java.io.IOException

internal val OvRequestFailure = fun(e: IOException?, res: String) {
}

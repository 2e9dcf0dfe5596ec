/*
 * A response callback that ignores the response body and does nothing.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import okhttp3.ResponseBody

internal val BookOrderResponseAction = { _ : ResponseBody? -> }

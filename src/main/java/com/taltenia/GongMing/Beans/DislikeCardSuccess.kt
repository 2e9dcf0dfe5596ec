/*
 * Success callback used by DislikeCardRequest; it ignores the response body.
 */
package com.taltenia.GongMing.Beans

import okhttp3.ResponseBody

internal val DislikeCardSuccess = fun(body: ResponseBody?) {
}

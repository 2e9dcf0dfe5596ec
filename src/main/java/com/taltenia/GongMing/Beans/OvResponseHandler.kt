/*
 * Reads a response body as text, finds the first entry of YYOpenApi.ovArray that the text
 * contains, and posts that entry's index as ix to url_YanOV. A null, unreadable or empty body
 * sends nothing, and so does a body with no match.
 */
package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.network.YYHttpRequestUtils
import okhttp3.ResponseBody

internal val OvResponseHandler = fun(body: ResponseBody?) {

    val buildstr = if (body != null) {
        var res = ""
        try {
            res = body.string()
        } catch (e: Exception) {
        }
        res
    } else {
        null
    }
    if (buildstr != null && buildstr.isNotEmpty()) {
        // index of the first entry contained in the response
        var targetIndex = -1
        for ((index, element) in YYOpenApi.ovArray.withIndex()) {
            // The break keeps the lowest matching index: if entries 2 and 5 both match, ix is "2".
            if (buildstr.contains(element)) {
                targetIndex = index
                break
            }
        }

        if (targetIndex >= 0) {
            YYHttpRequestUtils.postRequestForRspBody(
                YYHttpRequestUtils.url_YanOV,
                YYHttpRequestUtils.BASE_URL,
                hashMapOf(
                    "ix" to targetIndex.toString()
                ),
                OvRequestSuccess,
                OvRequestFailure
            )
        }
    }

}

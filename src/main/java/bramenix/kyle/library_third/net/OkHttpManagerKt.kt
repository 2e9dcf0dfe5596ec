/*
 * Top-level helpers that start a Request.Builder for a URL and append query parameters to a URL.
 */
package bramenix.kyle.library_third.net

import android.net.Uri
import okhttp3.Request

fun request(url: String): Request.Builder = Request.Builder().url(url)

fun appendParams(url: String, params: Map<String, String>?): String {
    return if (params != null && params.isNotEmpty()) {
        val builder = Uri.parse(url).buildUpon()
        for (key in params.keys) {
            builder.appendQueryParameter(key, params[key])
        }
        builder.build().toString()
    } else {
        url
    }
}

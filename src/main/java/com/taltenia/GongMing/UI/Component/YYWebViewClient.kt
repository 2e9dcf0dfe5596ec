/*
 * Sends both shouldOverrideUrlLoading overloads through handleUrl. It lets the WebView load null
 * and http(s) addresses itself, and reports every other address as handled by passing it as an
 * Intent to the open start hooks. Those hooks do nothing unless a subclass overrides them.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Loads http(s) links in the page itself and hands every other link (app schemes, intent://) to
 * startActivity / startActivityIfNeeded, which the page that owns the WebView implements.
 */
open class YYWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return handleUrl(request?.url?.toString())
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleUrl(url)
    }

    private fun handleUrl(url: String?): Boolean {
        // Returning false tells the WebView to load the address itself.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false
        }
        try {
            if (url.startsWith("intent://")) {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                startActivityIfNeeded(intent, -1)
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        } catch (e: Exception) {
            // 没有能打开该链接的应用
        }
        // Failures are swallowed and true is still returned, so the WebView never loads a non-http
        // address itself.
        return true
    }

    open fun startActivity(intent: Intent?) {
    }

    open fun startActivityIfNeeded(intent: Intent?, flag: Int) {
    }
}

/*
 * Shows the data source's page in a WebView under a title bar and answers YYShareCenter's
 * questions about what to share. onCreateView wires both client objects, applies the cache and
 * storage settings and starts the load by GET or POST. The clients then keep curTitle and curUrl
 * current, so a share reports the page the user is on. File uploads go through an image picker
 * started with startActivityForResult; the WebView's callback waits in a field until
 * onActivityResult answers it.
 */
package com.taltenia.GongMing.UI.Activity.WebPage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.BaseWebView
import com.taltenia.GongMing.UI.Component.YYWebViewClient
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.share.YYShareCenter
import com.taltenia.GongMing.share.YYSharePlatform
import com.taltenia.GongMing.share.YYSharedDataType

/**
 * 网页浏览主界面的Fragment
 *
 */
class YYWebPageFragment : YYTitleFragment(), YYShareCenter.YYShareCenterDataSource {
    /**
     * Read in onCreateView to start the load, so it must be assigned before the view is created;
     * the share methods read it again later.
     */
    var dataSource: YYWebPageDataSource? = null

    private var webView: BaseWebView? = null

    private var rootView: ViewGroup? = null
    var webViewProgress: Int = 0

    /**
     * Written by both clients; sharedLinkTitle returns it as is, so it stays null until the page
     * reports a title.
     */
    var curTitle: String? = null
    /**
     * Set only when a load finishes, so until then sharedURL falls back to the data source URL.
     */
    var curUrl: String? = null

    /**
     * Callback from the legacy chooser, held from launch until onActivityResult answers it once
     * and clears it.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    private var imageUri: Uri? = null
    /**
     * The two request codes let onActivityResult tell which pending callback a picker result
     * belongs to.
     */
    private val FILE_CHOOSER_RESULT_CODE = 1
    /**
     * Same role for onShowFileChooser, whose callback takes an array of URIs.
     */
    var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null
    val FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2

    private val webViewClient = object : YYWebViewClient() {

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return super.shouldInterceptRequest(view, url)
        }

        override fun startActivity(intent: Intent?) {
            activity?.startActivity(intent)
        }

        override fun startActivityIfNeeded(intent: Intent?, flag: Int) {
            activity?.startActivityIfNeeded(intent!!, flag)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // A null title keeps the previous one, whereas onReceivedTitle overwrites even with
            // null.
            val title = view?.title
            if (title != null) {
                curTitle = title
            }
            curUrl = url


            // Runs after every finished load and turns off dragging and text selection; the
            // document-level dragstart and drop listeners also cover elements added later, which
            // the draggable loop does not reach.
            view?.evaluateJavascript(
                """
                // 禁止元素拖拽
                document.body.style.webkitUserDrag = 'none';
                // 禁止文本选择
                document.body.style.webkitUserSelect = 'none';
                // 全局拦截拖放事件
                document.addEventListener('dragstart', e => e.preventDefault());
                document.addEventListener('drop', e => e.preventDefault());
                // 禁用所有元素的 draggable 属性
                Array.from(document.querySelectorAll('*')).forEach(el => el.draggable = false);
            """.trimIndent(),
                null
            )
        }
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            webViewProgress = newProgress
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            curTitle = title
        }

        // 旧版 WebView 调用的隐藏回调
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            openFileChooserImpl(uploadMsg)
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ):
               Boolean {
            // Returning true tells the WebView its callback will be answered, which
            // onActivityResult does on both success and cancel.
            onenFileChooseImpleForAndroid(filePathCallback)
            return true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater
            .inflate(R.layout.fragment_webpage, container, false)

        rootView = view as ViewGroup
        setAddBackButton(true)

        addTitleViewToRoot(rootView!!)

        webView = rootView?.findViewById(R.id.webpage_webview)

        webView?.webViewClient = webViewClient
        webView?.webChromeClient = webChromeClient

        webView?.isScrollContainer = false
        webView?.addLongPressGesture()

        // DOM storage is on by default, but hidden-share pages turn it off again and skip the
        // cache.
        webView?.settings?.domStorageEnabled = true

        if (dataSource?.hideShare == true) {
            webView?.settings?.domStorageEnabled = false
            webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        }

        // url is a non-null String, so any assigned data source starts a load; a POST body takes
        // priority over GET and is sent as its UTF-8 bytes.
        if (dataSource?.url != null) {
            if (dataSource?.postString != null) {
                webView?.postUrl(dataSource!!.url, dataSource!!.postString!!.toByteArray())
            } else {
                // GET loads of hidden-share pages also send no-cache headers, matching the
                // LOAD_NO_CACHE mode set above.
                if (dataSource?.hideShare == true) {
                    val extraHeaders = mapOf(
                        "Cache-Control" to "no-cache",
                        "Pragma" to "no-cache"
                    )
                    webView?.loadUrl(dataSource!!.url, extraHeaders)
                } else {
                    webView?.loadUrl(dataSource!!.url)
                }
            }
        }
        webView?.requestLayout()

        // The mask is shown only when the view is created; a later night mode change is not
        // applied here.
        if (YanNightModeManager.isNight()) {
            val viewMask = rootView?.findViewById<View>(R.id.webpage_mask)
            if (viewMask != null) {
                viewMask.visibility = View.VISIBLE
            }
        }

        return attachToSwipeBack(rootView)
    }

    override fun getRightTextViewContent(): String {
        // With sharing hidden the title bar gets no label text, and onRightIconClick ignores the
        // tap as well.
        return if (dataSource?.hideShare == true) {
            ""
        } else {
            "分享"
        }
    }

    override fun onRightIconClick() {
        if (dataSource?.hideShare == true) {
            return
        }
        // The share sheet calls back into this fragment for type, title and URL.
        val center = YYShareCenter(this, activity as YYFragmentActivity)
        center.showInViewGroup(rootView!!)
    }

    override fun sharedDataType() = YYSharedDataType.WebPage

    override fun sharedLinkTitle(): String? {
        return curTitle
    }

    override fun sharedURL(): String? {
        // Example: before the first onPageFinished, curUrl is null and the data source URL is
        // shared; after the user follows a link, the new page's URL is shared instead.
        return curUrl ?: dataSource?.url
    }

    override fun onLeftIconClick() {
        // Back first steps through pages visited in the WebView; only at the first page does the
        // base class handle it.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onLeftIconClick()
        }
    }

    /**
     * Opens a picker for openable images; the pick returns to onActivityResult under
     * FILE_CHOOSER_RESULT_CODE.
     */
    private fun openFileChooserImpl(uploadMsg: ValueCallback<Uri>?) {
        mUploadMessage = uploadMsg

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_RESULT_CODE)
    }

    /**
     * Wraps the same image query in an explicit chooser intent tagged with the second request
     * code.
     */
    private fun onenFileChooseImpleForAndroid(filePathCallback: ValueCallback<Array<Uri>>?) {
        mUploadMessageForAndroid5 = filePathCallback
        val intentA = Intent(Intent.ACTION_GET_CONTENT)
        intentA.addCategory(Intent.CATEGORY_OPENABLE)
        intentA.type = "image/*"

        val pickIntent = Intent(Intent.ACTION_CHOOSER)
        pickIntent.putExtra(Intent.EXTRA_INTENT, intentA)
        pickIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        startActivityForResult(pickIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A URI is taken only from an OK result that carries an intent; otherwise result is null.
        val result: Uri? = if (intent == null || resultCode != Activity.RESULT_OK) {
            null
        } else {
            intent.data
        }

        // Any non-OK result answers both pending callbacks with null, whatever the request code,
        // so neither is left waiting.
        if (resultCode != Activity.RESULT_OK) {
            if (null != mUploadMessage) {
                mUploadMessage?.onReceiveValue(null)
                mUploadMessage = null
            }

            if (null != mUploadMessageForAndroid5) {
                mUploadMessageForAndroid5?.onReceiveValue(null)
                mUploadMessageForAndroid5 = null
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == mUploadMessage) {
                return
            }

            mUploadMessage?.onReceiveValue(result)
            mUploadMessage = null
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return
            }

            // Example: an OK result with no data URI gives result null, so this callback gets an
            // empty array, while the legacy path would pass null.
            if (result != null) {
                mUploadMessageForAndroid5?.onReceiveValue(arrayOf(result))
            } else {
                mUploadMessageForAndroid5?.onReceiveValue(arrayOf())
            }
            mUploadMessageForAndroid5 = null
        }
    }

    /**
     * Web page shares supply no image, text card, description or thumbnail; only type, title and
     * URL carry data.
     */
    override fun sharedImageForPlatform(platform: YYSharePlatform): Bitmap? = null

    override fun sharedTextCard(): BaseTextCard? = null

    override fun shareLinkDescription(): String? = null

    override fun shareWebPageThumbImage(): Bitmap? = null
}

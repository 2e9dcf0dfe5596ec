/*
 * Builds the share sheet for one piece of content and sends the chosen item to the photo album,
 * WeChat or Weibo. At construction it asks the data source whether the content is an image or a
 * web page. It then builds the action sheet and, for image cards, an editable preview view. A
 * platform tap either snapshots the preview or fetches a platform-specific bitmap, then passes it
 * through doShareBitmap to the image overload of doShareToPlatform. Web pages go straight to the
 * link overload. Weibo results come back through the WbShareCallback methods.
 */
package com.taltenia.GongMing.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.ImageUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.addMaskToBitmap
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.umeng.analytics.MobclickAgent
import java.io.ByteArrayOutputStream
import java.util.UUID
import bramenix.kyle.library_third.context.ContextUtils

/**
 * The activity parameter is accepted but not read; Weibo calls instead resolve the current top
 * activity from BaseApplication at share time.
 */
class YYShareCenter(dataSource: YYShareCenterDataSource, activity: YYFragmentActivity) : WbShareCallback {
    /**
     * Created at the end of init, so it is non-null for any tap handled after construction.
     */
    var wbApi: IWBAPI? = null
    private val dataSource : YYShareCenterDataSource?
    var actionSheet: YYActionSheet? = null
    /**
     * Set only for image shares whose data source supplies a text card; when set, taps snapshot
     * this view instead of asking the data source for a bitmap.
     */
    var editView: YYSharePicEditView? = null

    private fun setupCardView() {
        // WebView.enableSlowWholeDocumentDraw must run before any WebView is created, so it runs
        // here, ahead of building the edit view. It is gated by a CMDManager flag and a
        // CMDManager-supplied minimum SDK level.
        if (CMDManager.getSharedInstance().boolValueForCMD("CMD_Fix_SnapWeb", true)) {
            if (android.os.Build.VERSION.SDK_INT >= CMDManager.getSharedInstance().integerValueForCMD("CMD_Fix_SnapWeb_Ver", 33)) {
                android.webkit.WebView.enableSlowWholeDocumentDraw();
            }
        }
        if (dataSource?.sharedDataType() != YYSharedDataType.Image) {
            return
        }
        if (dataSource?.sharedTextCard() != null) {
            // The `!!` holds because the same call returned non-null just above.
            var editView = YYSharePicEditView(UIUtils.getContext(), dataSource?.sharedTextCard()!!)
            this.editView = editView
            actionSheet?.topContainer?.visibility = View.VISIBLE
            // Filling the sheet's top container lets the preview occupy the area above the
            // platform buttons.
            actionSheet?.topContainer?.addView(editView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
    }

    fun hideChangeLayoutButton() {
        editView?.hideChangeLayoutButton()
    }

    init {
        this.dataSource = dataSource

        // Image shares keep the default platform list; web pages are narrowed to the two WeChat
        // channels plus Weibo, which drops the photo album.
        var allowedActions = YYActionSheetItem.DefaultShareItem()

        if (dataSource.sharedDataType() == YYSharedDataType.WebPage) {
            allowedActions.sharePlatforms = arrayListOf(YYSharePlatform.WechatCircle, YYSharePlatform.Wechat, YYSharePlatform.Weibo)
        }

        var sheetItems = ArrayList<YYActionSheetItem>().apply {
            add(allowedActions)
        }

        actionSheet = YYActionSheet(UIUtils.getContext(), sheetItems)

        if (dataSource.sharedDataType() == YYSharedDataType.Image) {
            // This runs after actionSheet is assigned, because setupCardView adds the preview into
            // actionSheet's top container.
            actionSheet?.useFadeAni = true
            setupCardView()
        }

        actionSheet?.onTapShareToPlatform = tap@{platform ->
            if (dataSource.sharedDataType() == YYSharedDataType.Image) {
                    // The guard drops repeat taps while a snapshot or share is in progress.
                    // doShareBitmap clears it.
                    if (isSharingImage) {
                        return@tap
                    }
                    isSharingImage = true
                    if (editView != null) {
                        // The web view is refreshed before the snapshot so the captured bitmap
                        // reflects the current card content.
                        editView?.refreshWebView()
                        editView?.getSnapImage {
                            doShareBitmap(it, platform)
                        }
                    } else {
                        val bmp = dataSource.sharedImageForPlatform(platform)
                        // Data-source bitmaps get addMaskToBitmap applied; snapshots from the edit
                        // view are shared as captured.
                        val markedBmp = bmp?.addMaskToBitmap()
                        doShareBitmap(markedBmp, platform)

                    }
            } else if (dataSource.sharedDataType() == YYSharedDataType.WebPage) {
                val url = dataSource.sharedURL()
                doShareToPlatform(platform, url, dataSource.sharedLinkTitle(), dataSource.shareWebPageThumbImage(), dataSource.shareLinkDescription())
                // Link shares close the sheet unconditionally, because the link overload reports
                // no result.
                actionSheet?.cancel()
            }

        }


        wbApi = WBAPIFactory.createWBAPI(ContextUtils.getAppContext())
    }

    /**
     * This initializer runs after the init block, but the flag is only read inside the tap lambda,
     * so it is false before the first tap.
     */
    private var isSharingImage = false

    /**
     * A null bitmap skips sharing silently. The flag is still reset either way, so the next tap is
     * accepted.
     */
    private fun doShareBitmap(bmp: Bitmap?, platform: YYSharePlatform) {
        if (bmp != null) {
            val isSuc = doShareToPlatform(platform, bmp)
            if (isSuc) {
                actionSheet?.cancel()
            } else {
                // The album branch already showed its own result toast, so the generic failure
                // toast is limited to the other platforms.
                if (platform != YYSharePlatform.PhotoAlbum) {
                    YYToast.makeText(UIUtils.getContext(),"分享失败，请尝试先存入相册再分享", 2000).show()
                }
            }
        }

        isSharingImage = false
    }

    fun showInViewGroup(viewGroup: ViewGroup) {
        actionSheet?.showInView(viewGroup)
    }

    private fun doShareToPlatform(platform: YYSharePlatform?, bitmap: Bitmap?): Boolean {
        var isSuc = false
        if (bitmap == null) {
            return false
        }
        when (platform) {
            YYSharePlatform.PhotoAlbum -> {
                YYToast.makeText(UIUtils.getContext(),"保存中", 1000).show()
                val suc = FileUtils.saveImageToPhotoAlbum(bitmap)
                // FileUtils.saveImageToPhotoAlbum returns an Int: 2 is the only value treated as
                // success, 1 gets a retry-saving toast, and anything else gets a plain retry
                // toast.
                if (suc == 2) {
                    YYToast.makeText(UIUtils.getContext(),"已存入相册", 1000).show()
                    isSuc = true
                } else if (suc == 1) {
                    YYToast.makeText(UIUtils.getContext(),"保存照片失败，请重试", 1000).show()
                } else {
                    YYToast.makeText(UIUtils.getContext(),"请重试", 1000).show()
                }

                MobclickAgent.onEvent(ContextUtils.getAppContext(), "Share_Album")
            }
            YYSharePlatform.Wechat -> {
                isSuc = YYWechatUtils.getInstance().shareImage(bitmap, YYWechatChannel.Friend)
                MobclickAgent.onEvent(ContextUtils.getAppContext(), "Share_Wechat")
            }
            YYSharePlatform.WechatCircle -> {
                MobclickAgent.onEvent(ContextUtils.getAppContext(), "Share_FriendCircle")
                isSuc = YYWechatUtils.getInstance().shareImage(bitmap, YYWechatChannel.FriendCircle)
            }
            YYSharePlatform.Weibo -> {
                MobclickAgent.onEvent(ContextUtils.getAppContext(), "Share_Weibo")
                val weiboMessage = WeiboMultiMessage()
                val imageObj = ImageObject()
                imageObj.setImageData(bitmap)

                weiboMessage.imageObject = imageObj

                val activity = (ContextUtils.getAppContext() as BaseApplication).curTopActivity()

                wbApi?.shareMessage(activity, weiboMessage, false)
                // Weibo reports success as soon as the message is handed to the SDK; the real
                // outcome arrives later via onComplete, onCancel or onError.
                isSuc = true
            }

            else -> {
                // Platforms without a branch, including a null platform, count as success, so the
                // sheet closes.
                isSuc = true
            }
        }

        return isSuc
    }

    /**
     * Unlike the image overload, this returns nothing. An unknown platform does nothing.
     */
    private fun doShareToPlatform(platform: YYSharePlatform ?, url: String?, title: String?, thumbImage: Bitmap?, description: String?) {
        // A null thumbnail stays null, so WeChat receives no image, while Weibo falls back to the
        // bundled app icon below.
        val image = if (thumbImage != null) ImageUtils.compressBitmap(thumbImage, 300, 32000) else thumbImage

        val baos = ByteArrayOutputStream()
        // These bytes feed only the debug log line; each platform branch re-encodes the image
        // itself.
        image?.compress(Bitmap.CompressFormat.JPEG, 85, baos)
        val bytes = baos.toByteArray()
        baos.close()


        Log.d("bytearray robin : ", bytes.size.toString())

        if (platform == YYSharePlatform.Wechat) {
            YYWechatUtils.getInstance().shareWebPage(url, title, image, description, YYWechatChannel.Friend)
        } else if (platform == YYSharePlatform.WechatCircle) {
            YYWechatUtils.getInstance().shareWebPage(url, title, image, description, YYWechatChannel.FriendCircle)
        } else if (platform == YYSharePlatform.Weibo) {

            val weiboMessage = WeiboMultiMessage()
            val mediaObject = WebpageObject()
            // A random UUID gives each Weibo web-page object a distinct identify value.
            mediaObject.identify = UUID.randomUUID().toString()
            mediaObject.title = title
            val turnImg = image ?: BitmapFactory.decodeResource(UIUtils.getResource(), R.mipmap.app_yy_400)
            var baos: ByteArrayOutputStream? = null
            try {
                baos = ByteArrayOutputStream()
                // Weibo takes the thumbnail as JPEG bytes at quality 85. If encoding throws, the
                // user gets a toast and nothing is sent.
                turnImg.compress(Bitmap.CompressFormat.JPEG, 85, baos)
                val size: ByteArray = baos.toByteArray()
                mediaObject.thumbData = size
            } catch (e: Exception) {
                YYToast.makeText(UIUtils.getContext(), "分享失败，请重试-1", 1).show()
                return
            } finally {
                // Closing in finally runs on both the success and the early-return path.
                baos?.close()
            }

            mediaObject.actionUrl = url
            // The default text is the app name from CMDManager with " App" appended.
            mediaObject.defaultText = CMDManager.AppName() + " App"
            weiboMessage.mediaObject = mediaObject

            val activity = (ContextUtils.getAppContext() as BaseApplication).curTopActivity()
            wbApi?.shareMessage(activity, weiboMessage, false)
        }
    }

    /**
     * These three callbacks receive Weibo share results; only an error reaches the user, as a
     * toast suggesting saving to the album first.
     */
    override fun onCancel() {
        LogUtils.i("wb cancel")
    }

    override fun onError(p0: UiError?) {
        LogUtils.i("wb fail")
        YYToast.makeText(UIUtils.getContext(),"分享失败，请尝试先存入相册再分享", 2000).show()
    }

    override fun onComplete() {
        LogUtils.i("wb suc")
    }

    /**
     * Supplies everything the center reads. sharedDataType decides the whole flow. sharedTextCard
     * is read only for images. The URL, title, thumbnail and description are read only for web
     * pages. sharedImageForPlatform is used only when no edit view was built.
     */
    interface YYShareCenterDataSource {
        fun sharedDataType() : YYSharedDataType
        fun sharedTextCard() : BaseTextCard?
        fun sharedURL() : String?
        fun sharedLinkTitle() : String?
        fun shareWebPageThumbImage() : Bitmap?
        fun shareLinkDescription() : String?
        fun sharedImageForPlatform(platform: YYSharePlatform) : Bitmap?
    }


}

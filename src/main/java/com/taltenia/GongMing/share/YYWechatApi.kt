/*
 * Wraps the WeChat OpenSDK handle for sharing and payment. registerApp must run first, because
 * until it does api stays null, every send returns false or is dropped, and isInstalled reports
 * false. shareImage and shareWebPage each build a WXMediaMessage and wrap it in a
 * SendMessageToWX.Req. The request's scene is chosen from the channel, and the request goes out
 * through sendReq. requestPayWithOrderInfo copies an order map into a PayReq and only logs whether
 * the SDK accepted it.
 */
package com.taltenia.GongMing.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.HashMap

class YYWechatApi {

    val APP_ID = "YOUR_WECHAT_APP_ID"
    val APP_SEC = "YOUR_WECHAT_APP_SECRET"

    val WECHAT_ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token"
    val WECHAT_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo"

    /**
     * Stays null until registerApp runs, so every call below falls back to false or does nothing.
     */
    var api: IWXAPI? = null

    var code: String? = null
    var needWechatLogin = false

    /**
     * Each call creates and registers a new handle, replacing any earlier one held here.
     */
    fun registerApp(context: Context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID)
        api?.registerApp(APP_ID);
    }

    fun isInstalled():Boolean {
        return api?.isWXAppInstalled ?: false
    }

    fun sendReq(baseReq: BaseReq): Boolean {
        return api?.sendReq(baseReq) ?: false
    }

    /**
     * Returns the SDK's accept result, or false when registerApp has not run.
     */
    fun shareImage(bitmap: Bitmap, channel: YYWechatChannel):Boolean {
        val imgObj = WXImageObject(bitmap)

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        // The thumbnail is always scaled to exactly 400x400 with filtering, so a 800x400 source is
        // squashed horizontally into a square.
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 400, 400, true))

        val req = SendMessageToWX.Req()
        req.transaction = "img"
        req.message = msg
        // Only Friend goes to a chat session; every other channel value posts to the timeline.
        if (channel == YYWechatChannel.Friend)
        req.scene = SendMessageToWX.Req.WXSceneSession
        else
            req.scene = SendMessageToWX.Req.WXSceneTimeline

        return sendReq(req)
    }

    /**
     * A null url sends nothing, and the accept result of sendReq is discarded, so callers cannot
     * tell whether sharing started.
     */
    fun shareWebPage(url: String?, title: String?, thumbImage: Bitmap?, description:String?, channel: YYWechatChannel) {
        if (url == null)return

        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        // A null title falls back to a generated title containing the app name; an empty string is
        // kept as it is.
        if (msg.title == null){
            msg.title = "来自 ${CMDManager.AppName()} 的网页"
        }
        msg.description = description

        // Without a thumbnail, the app's bundled 400 px mipmap is decoded and used instead.
        msg.setThumbImage(thumbImage ?: BitmapFactory.decodeResource(UIUtils.getResource(), R.mipmap.app_yy_400))

        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg

        if (channel == YYWechatChannel.Friend)
            req.scene = SendMessageToWX.Req.WXSceneSession
        else
            req.scene = SendMessageToWX.Req.WXSceneTimeline

        sendReq(req)
    }

    /**
     * Each key is copied with toString, so a missing key or a null value leaves that PayReq field
     * null. A numeric timestamp such as 1700 becomes the string "1700".
     */
    fun requestPayWithOrderInfo(params: Map<String, Any?>) {
        val request = PayReq()

        request.appId = params["appid"]?.toString()
        request.partnerId = params["partnerid"]?.toString()
        request.prepayId = params["prepayid"]?.toString()
        request.packageValue = params["package"]?.toString()
        request.nonceStr = params["noncestr"]?.toString()
        request.timeStamp = params["timestamp"]?.toString()
        request.sign = params["sign"]?.toString()

        // With api null, the log shows "null" and no request is sent.
        LogUtils.i("request wx pay result : ${api?.sendReq(request)}")
    }
}

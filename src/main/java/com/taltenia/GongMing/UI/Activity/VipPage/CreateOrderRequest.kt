/*
 * Sends the order parameters to the order-creation endpoint and pays through WeChat or Alipay,
 * depending on the fragment's curPlatform. The network callback moves to the UI thread with
 * asyncUI. The Alipay path then moves to a background thread with asyncDispatch and returns to the
 * UI thread with the result. curYanOrderId is set from the response before either payment path
 * runs. Every failure branch hides the dot loading and shows a toast.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import com.alipay.sdk.app.PayTask
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.taltenia.GongMing.share.YYWechatUtils

/**
 * Can be used anywhere a () -> Unit is expected; invoke posts params to url_CreateWXOrder on
 * BASE_URL.
 */
class CreateOrderRequest(private val fragment: VipCenterFragment, private val params: HashMap<String, Any>) : Function0<Unit> {
    override fun invoke() {
        YYHttpRequestUtils.postRequestForRspMap(YYHttpRequestUtils.url_CreateWXOrder, YYHttpRequestUtils.BASE_URL, params,
            { map ->
                if (map != null && map.size > 0) {
                    // A null or empty map goes to the else branch and is treated as an unstable
                    // network.
                    asyncUI { ->
                        fragment.curYanOrderId = map["yanoid"]?.toString()
                        LogUtils.i("alipay order id : ${fragment.curYanOrderId}")
                        // The WeChat path passes the whole response map on; only the Alipay path
                        // reads "result".
                        if (fragment.curPlatform == PayPlatform_Wechat) {
                            YYWechatUtils.getInstance().requestPayWithOrderInfo(map)
                        } else {
                            val result = map["result"]?.toString()
                            LogUtils.i("alipay order result : $result")
                            // A missing or empty result string stops here, so payV2 is never
                            // called without an order string.
                            if (result == null || result.isEmpty()) {
                                fragment.showDotloading(false, null)
                                YYToast.makeText(UIUtils.getContext(), "网络不稳定，请重试", 1000).show()
                                return@asyncUI
                            }
                            // The Alipay SDK call blocks, so it runs off the UI thread
                            asyncDispatch { ->
                                val alipay = PayTask(fragment.activity)
                                // The second argument, true, asks the SDK to show its own loading
                                // UI; the call returns a map of status fields.
                                val payResult = alipay.payV2(result, true)
                                val resultStatus = payResult["resultStatus"]
                                asyncUI { ->
                                    if (resultStatus != null && resultStatus == "9000") {
                                        // Only resultStatus "9000" counts as success; any other
                                        // code, or none, takes the failure toast. On success the
                                        // loading stays up while the VIP info refreshes.
                                        fragment.requestVipInfoAfterPay(1000)
                                        YYToast.makeText(UIUtils.getContext(), "购买成功，正在刷新会员状态", 1000).show()
                                    } else {
                                        fragment.showDotloading(false, null)
                                        YYToast.makeText(UIUtils.getContext(), "支付失败，请重试", 1000).show()
                                    }
                                }
                            }
                        }
                    }
                } else {
                    asyncUI { ->
                        fragment.showDotloading(false, null)
                        YYToast.makeText(UIUtils.getContext(), "网络不稳定，请重试", 1000).show()
                    }
                }
            },
            { _, errString ->
                asyncUI { ->
                    fragment.showDotloading(false, null)
                    // The error string is shown as it is; the first callback argument is ignored.
                    YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                }
            })
    }

}

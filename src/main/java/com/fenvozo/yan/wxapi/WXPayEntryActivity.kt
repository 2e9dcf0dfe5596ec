/*
 * Receives WeChat SDK callbacks for payments: launch and re-delivered intents go to the shared
 * YYWechatUtils api, which reports back through onResp. Only pay-type responses are posted on the
 * default EventBus as a WxPayRespEvent, whatever their error code, so subscribers decide success
 * or failure, and the activity finishes after every response, including null.
 */
package com.fenvozo.yan.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.taltenia.GongMing.Beans.WxPayRespEvent
import com.taltenia.GongMing.share.YYWechatUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    val TAG = "WXPayEntryActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isResult = YYWechatUtils.getInstance().api?.handleIntent(getIntent(), this)
        // isResult is null when api is null, so only a false result from handleIntent gets logged.
        if (isResult == false) {
            Log.v(TAG, isResult.toString())
        }
        Log.v(TAG, "oncreate")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        YYWechatUtils.getInstance().api?.handleIntent(intent, this)
        Log.v(TAG, "onNewIntent")
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        Log.v(TAG, "onResp ${resp?.errCode} ${resp?.errStr}")
        resp?.run {
            if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                EventBus.getDefault().post(WxPayRespEvent(resp))
            }
        }
        finish()
    }

    private fun showDebugToast(toast: String) {
    }
}

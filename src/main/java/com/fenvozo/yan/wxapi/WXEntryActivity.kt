/*
 * Receives WeChat SDK callbacks for sign-in: the intent that starts or re-enters the activity is
 * passed to the shared YYWechatUtils api, which then calls onResp with the result. A successful
 * auth response leaves its code and a needWechatLogin flag on the YYWechatUtils instance for other
 * code to pick up, and the activity finishes after every response.
 */
package com.fenvozo.yan.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.taltenia.GongMing.share.YYWechatUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    private val TAG = "WXEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isResult = YYWechatUtils.getInstance().api?.handleIntent(getIntent(), this)
        if (isResult == false) {
            Log.v(TAG, isResult.toString())
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new one rather than the
        // launch intent.
        setIntent(intent)
        YYWechatUtils.getInstance().api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(baseReq: BaseResp?) {
        if (baseReq != null && baseReq.errCode == BaseResp.ErrCode.ERR_OK) {
            if (baseReq is SendAuth.Resp) {
                // Keep the auth code so the login flow can pick it up
                val respCode = baseReq.code
                YYWechatUtils.getInstance().code = respCode
                YYWechatUtils.getInstance().needWechatLogin = true
            }
            finish()
        } else {
            finish()
        }
    }
}

/*
 * Sends WeChat SDK answers to the two entry activities and checks what the app keeps or shows
 * afterwards. Log-in answers (SendAuth.Resp) go to WXEntryActivity once the launch screen's
 * consent is given. Pay answers (PayResp) go to WXPayEntryActivity while the VIP page is open
 * after a phone log-in. In every case the entry activity finishes itself, and the checks then look
 * at YYWechatUtils, the toasts, the server's call list and the account.
 */
package com.fenvozo.yan.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.share.YYWechatUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** WeChat hands its answers to the entry activities of `<package>.wxapi`. */
@RunWith(AppRunner::class)
class WechatEntryTest {

    /** The intent WeChat starts an entry activity with: the answer's bundle and the message checks that the SDK reads. */
    private fun wechatAnswer(activity: Activity, target: Class<*>, resp: BaseResp): Intent {
        // toBundle writes the answer's own fields into the extras, such as errCode, and code or
        // prepayId.
        val extras = Bundle().also { resp.toBundle(it) }
        // The content carries the app's own APP_ID from YYWechatUtils.
        val content = "weixin://sendresp?appid=" + YYWechatUtils.getInstance().APP_ID
        val sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token")
        extras.putString("_mmessage_content", content)
        extras.putInt("_mmessage_sdkVersion", sdk)
        extras.putString("_mmessage_appPackage", "com.tencent.mm")
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"))
        return Intent(activity, target).putExtras(extras)
    }

    @Test
    fun aWechatLogInAnswerStoresTheCodeForTheLaunchScreen() {
        val launch = TestBackend.launch()
        TestBackend.tap(launch, "同意并继续")
        // Only an ERR_OK answer with a code is expected to store the code and raise
        // needWechatLogin.
        val answer = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-1" }
        val entry = TestBackend.open(wechatAnswer(launch, WXEntryActivity::class.java, answer))
        assertTrue(entry.isFinishing)
        assertEquals("wx-code-1", YYWechatUtils.getInstance().code)
        assertTrue(YYWechatUtils.getInstance().needWechatLogin)
    }

    @Test
    fun aRefusedWechatLogInStoresNothing() {
        val launch = TestBackend.launch()
        TestBackend.tap(launch, "同意并继续")
        // This answer carries a code too, but with ERR_AUTH_DENIED neither the code nor the flag
        // may be set.
        val answer = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED; code = "wx-code-2" }
        val entry = TestBackend.open(wechatAnswer(launch, WXEntryActivity::class.java, answer))
        assertTrue(entry.isFinishing)
        assertNull(YYWechatUtils.getInstance().code)
        assertFalse(YYWechatUtils.getInstance().needWechatLogin)
    }

    @Test
    fun aPaidAnswerMakesTheVipPageCheckTheOrderWhichStaysUnpaid() {
        val main = TestBackend.logInByPhone("13800003701")
        val vip = TestBackend.open(Intent(main, VipCenterActivity::class.java))
        // Waits until the VIP page has asked for its products, so the pay answer arrives after
        // that call.
        await { "getvipproduct".takeIf { it in TestBackend.server.calls() } }
        val answer = PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK; prepayId = "p1" }
        val entry = TestBackend.open(wechatAnswer(vip, WXPayEntryActivity::class.java, answer))
        assertTrue(entry.isFinishing)
        // The toast comes at once, before the order check starts.
        assertEquals("购买成功，正在刷新会员状态", TestBackend.lastToast())
        await { "checkwxorder".takeIf { it in TestBackend.server.calls() } }
        // The server leaves the order unpaid, so the page reports that the refresh failed and
        // isVip stays false.
        await { shows(vip, "刷新会员状态失败").takeIf { it } }
        assertFalse(AccountManager.getSharedInstance().isVip)
    }

    @Test
    fun aCancelledPaymentIsToldAndNoOrderIsChecked() {
        val main = TestBackend.logInByPhone("13800003702")
        val vip = TestBackend.open(Intent(main, VipCenterActivity::class.java))
        await { "getvipproduct".takeIf { it in TestBackend.server.calls() } }
        val answer = PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        TestBackend.open(wechatAnswer(vip, WXPayEntryActivity::class.java, answer))
        assertEquals("已取消支付", TestBackend.lastToast())
        // A second passes, so a delayed order check would already have reached the server before
        // the assertion below.
        TestBackend.pause()
        assertFalse("checkwxorder" in TestBackend.server.calls())
    }
}

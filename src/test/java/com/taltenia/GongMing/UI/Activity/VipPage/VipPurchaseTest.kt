/*
 * Opens the VIP page from settings for a newly signed-in phone number and waits until both
 * products from getvipproduct are on screen. pay then taps a product by its text, waits for the
 * YYPayAlertView it raises, and hands that dialog to a lambda that presses one payment button.
 * Each test waits for the 支付服务不可用 toast and checks that the order request reached the server and
 * that the account is still not VIP. The yearly test also checks that the page still reads 暂未开通会员.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.app.Activity
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.Setting.SettingsHubTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The VIP page lists the server's products; paying creates an order that the billing stand-in refuses, and the user stays non-VIP. */
@RunWith(AppRunner::class)
class VipPurchaseTest {

    @Test
    fun wechatPayForTheYearCreatesAnOrderThatStaysUnpaid() {
        val vip = openVipPage("13800003601")
        pay(vip, "年度会员") { it.wechatButton!!.performClick() }
        await { TestBackend.lastToast()?.takeIf { it == "支付服务不可用" } }
        assertTrue("createwxorder" in server.calls())
        assertFalse(AccountManager.getSharedInstance().isVip())
        assertTrue(shows(vip, "暂未开通会员"))
    }

    @Test
    fun alipayForPermanentVipIsRefusedTheSameWay() {
        val vip = openVipPage("13800003602")
        pay(vip, "永久会员") { it.alipayButton!!.performClick() }
        await { TestBackend.lastToast()?.takeIf { it == "支付服务不可用" } }
        // Requires exactly one createwxorder call, so the Alipay button must go through the same
        // order endpoint as WeChat, and only once per tap.
        assertEquals(1, server.calls().count { it == "createwxorder" })
        assertFalse(AccountManager.getSharedInstance().isVip())
    }

    private fun openVipPage(phone: String): Activity {
        val settings = SettingsHubTest.openSettings(TestBackend.logInByPhone(phone))
        tap(settings, R.id.st_item_vip)
        val vip = TestBackend.next()
        assertTrue(vip is VipCenterActivity)
        // the products come from getvipproduct
        await { shows(vip, "年度会员").takeIf { it && shows(vip, "永久会员") } }
        assertTrue("getvipproduct" in server.calls())
        return vip
    }

    private fun pay(vip: Activity, product: String, choose: (YYPayAlertView) -> Unit) {
        tap(vip, product)
        // The pay dialog is looked up among the views under the page's own decor view; firstOrNull
        // stays null until one is attached.
        val alert = await { TestBackend.views<YYPayAlertView>(vip.window.decorView).firstOrNull() }
        TestBackend.pause()
        // Callers use !! on the chosen button, so a dialog without that button fails the test with
        // a null-pointer error instead of silently skipping the payment.
        choose(alert)
    }
}

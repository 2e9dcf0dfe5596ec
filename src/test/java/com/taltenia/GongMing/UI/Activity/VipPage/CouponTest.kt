/*
 * Drives the VIP page's redemption screen through the UI. openCoupon signs in with the given phone
 * number, opens settings, taps the VIP item and then 兑换, and requires the next activity to be
 * YYCouponActivity. One test enters a code and waits for the 兑换码无效 toast. It then checks that a
 * couponcode call reached the server, that the account is still not VIP, and that the screen stays
 * open. The other test clears the field, checks that the done button is disabled, and presses it
 * anyway to show that no couponcode call follows.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.Setting.SettingsHubTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** From the VIP page's "兑换", a code is sent by couponcode and refused; an empty code is not sent. */
@RunWith(AppRunner::class)
class CouponTest {

    @Test
    fun aCodeIsSentAndRefused() {
        val coupon = openCoupon("13800003701")
        TestBackend.enter(coupon, R.id.enter_phone_phonetxt, "YAN2026GIFT", R.id.enter_phone_done)
        await { TestBackend.lastToast()?.takeIf { it == "兑换码无效" } }
        assertTrue("couponcode" in server.calls())
        assertFalse(AccountManager.getSharedInstance().isVip())
        assertFalse(coupon.isFinishing)
    }

    @Test
    fun anEmptyCodeIsNotSent() {
        val coupon = openCoupon("13800003702")
        // Polls until the field exists and is shown before clearing it, because the screen may
        // still be opening when openCoupon returns.
        await { coupon.findViewById<EditText>(R.id.enter_phone_phonetxt)?.takeIf { it.isShown } }.setText("")
        val done = coupon.findViewById<View>(R.id.enter_phone_done)
        assertFalse(done.isEnabled)
        // a finger on the button
        TestBackend.pause()
        val now = SystemClock.uptimeMillis()
        // Sends a raw down/up pair instead of calling performClick, so the press goes through the
        // view's normal touch handling. On a disabled view, that handling takes the touch without
        // firing the click listener.
        done.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        done.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        TestBackend.pause()
        assertFalse("couponcode" in server.calls())
    }

    private fun openCoupon(phone: String): Activity {
        val settings = SettingsHubTest.openSettings(TestBackend.logInByPhone(phone))
        tap(settings, R.id.st_item_vip)
        val vip = TestBackend.next()
        tap(vip, "兑换")
        val coupon = TestBackend.next()
        assertTrue(coupon is YYCouponActivity)
        return coupon
    }
}

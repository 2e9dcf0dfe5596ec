/*
 * Drives the phone binding screens reached from the settings. A user logged in by mail starts with
 * no phone, so the settings show "无". bind enters a number, reads the code the server issued
 * through server.smsCode and enters it; the settings then show the masked number, and the server's
 * SMS log-in for that phone finds the mail account. A wrong code is refused and no bindpn call is
 * made. A phone user re-binds to a new number. Unbinding refuses any number but the bound one
 * without sending a code, then takes the bound number's code and calls bindpn a second time.
 * accountOfPhone and post talk to the server directly with no session.
 */
package com.taltenia.GongMing.UI.Activity.Setting.BindPhone

import android.app.Activity
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.enter
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.Setting.SettingsHubTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.net.HttpURLConnection
import java.net.URL

/** Binding a phone from the settings (number, the server's code, bindpn), re-binding, and unbinding (the bound number's code, bindpn with no number). */
@RunWith(AppRunner::class)
class BindPhoneTest {

    @Test
    fun aMailUserBindsAPhoneAndTheSettingsShowIt() {
        // logInByMail returns the main screen after the mail log-in.
        val settings = SettingsHubTest.openSettings(logInByMail("bind@mail.test"))
        await { shows(settings, "无").takeIf { it } }
        assertTrue(bind(settings, "13800003401") is YYEnterPhoneActivity)
        await { TestBackend.lastToast()?.takeIf { it == "手机号绑定成功" } }
        assertTrue("bindpn" in server.calls())
        // The settings mask the number, keeping its first 3 and last 4 digits.
        await { shows(settings, "138****3401").takeIf { it } }
        // the server now knows the mail account by this phone
        assertEquals("bind@mail.test", accountOfPhone("13800003401"))
    }

    @Test
    fun aWrongCodeIsRefusedAndNothingIsBound() {
        val settings = SettingsHubTest.openSettings(logInByMail("wrong@mail.test"))
        tap(settings, R.id.st_item_bindphone)
        val enter = TestBackend.next()
        enter(enter, R.id.enter_phone_phonetxt, "13800003402", R.id.enter_phone_done)
        val code = await { server.smsCode("13800003402") }
        // Picks a code that can never match: "111111" if the real code is "000000", otherwise
        // "000000".
        enter(enter, R.id.vcode_text, if (code == "000000") "111111" else "000000", R.id.vcode_done)
        await { TestBackend.lastToast()?.takeIf { it == "验证码错误" } }
        assertFalse("bindpn" in server.calls())
        // The phone screen stays open for another try.
        assertFalse(enter.isFinishing)
    }

    @Test
    fun aBoundPhoneIsReboundToANewNumber() {
        // A phone user already has a bound phone, so the item offers re-binding instead of going
        // straight to the number screen.
        val settings = SettingsHubTest.openSettings(TestBackend.logInByPhone("13800003403"))
        tap(settings, R.id.st_item_bindphone)
        tap(settings, "换绑手机号")
        val enter = TestBackend.next()
        await { shows(enter, "换绑手机号").takeIf { it } }
        enter(enter, R.id.enter_phone_phonetxt, "13800003404", R.id.enter_phone_done)
        // The code only exists after done was tapped, so it is awaited.
        enter(enter, R.id.vcode_text, await { server.smsCode("13800003404") }, R.id.vcode_done)
        await { TestBackend.lastToast()?.takeIf { it == "手机号绑定成功" } }
        await { shows(settings, "138****3404").takeIf { it } }
    }

    @Test
    fun unbindingAsksForTheBoundNumberAndLeavesNoPhone() {
        val settings = SettingsHubTest.openSettings(logInByMail("unbind@mail.test"))
        val bindScreen = bind(settings, "13900003405")
        await { shows(settings, "139****3405").takeIf { it } }
        // Waits for the bind screen to finish before the item is tapped again.
        TestBackend.closed(bindScreen)

        tap(settings, R.id.st_item_bindphone)
        tap(settings, "解绑手机号")
        val enter = TestBackend.next()
        await { shows(enter, "解绑手机号").takeIf { it } }
        enter(enter, R.id.enter_phone_phonetxt, "13800003406", R.id.enter_phone_done)
        await { TestBackend.lastToast()?.takeIf { it == "请输入当前绑定的手机号" } }
        // A wrong number is refused before any code is sent: the server holds no code for it.
        assertEquals(null, server.smsCode("13800003406"))

        // the bound number gets a code that the server checks, then bindpn with no number unbinds it
        enter(enter, R.id.enter_phone_phonetxt, "13900003405", R.id.enter_phone_done)
        // The bind already sent one code to this number; waiting for the second sendsmsverifycode
        // makes sure the new code is read and not the bind's.
        val code = await { server.smsCode("13900003405")?.takeIf { server.calls().count { c -> c == "sendsmsverifycode" } == 2 } }
        enter(enter, R.id.vcode_text, code, R.id.vcode_done)
        await { TestBackend.lastToast()?.takeIf { it == "手机号解绑成功" } }
        TestBackend.closed(enter)
        await { shows(settings, "无").takeIf { it } }
        // One bindpn for the bind and one for the unbind.
        assertEquals(2, server.calls().count { it == "bindpn" })
        // the phone's log-in no longer finds the mail account
        assertNotEquals("unbind@mail.test", accountOfPhone("13900003405"))
    }

    /** Settings → 手机号 with no phone bound: [phone] and the server's code; returns the phone screen. */
    private fun bind(settings: Activity, phone: String): Activity {
        tap(settings, R.id.st_item_bindphone)
        val enter = TestBackend.next()
        enter(enter, R.id.enter_phone_phonetxt, phone, R.id.enter_phone_done)
        enter(enter, R.id.vcode_text, await { server.smsCode(phone) }, R.id.vcode_done)
        return enter
    }

    /** The launch screen's other log-in way by mail, for a user the server knows with no phone. */
    private fun logInByMail(mail: String): Activity {
        // The password must match the one typed into the log-in form below.
        server.addMailUser(mail, "secret1", "邮箱用户")
        val launch = TestBackend.launch()
        // The consent prompt is accepted both before and after "其他登录方式" is chosen, then "邮箱登录"
        // opens the mail form.
        tap(launch, "同意并继续")
        tap(launch, "其他登录方式")
        tap(launch, "同意并继续")
        tap(launch, "邮箱登录")
        // The password field is filled directly once shown; enter then types the account and taps
        // log-in.
        await { launch.findViewById<android.widget.EditText>(R.id.et_login_password)?.takeIf { it.isShown } }.setText("secret1")
        enter(launch, R.id.et_login_account, mail, R.id.btn_login_login)
        return TestBackend.next()
    }

    /** Who the server logs in by this phone (its SMS log-in, as a second device would). */
    private fun accountOfPhone(phone: String): String? {
        // The same three SMS log-in steps the app uses, sent with no cookie, so this is a fresh
        // log-in by phone.
        post("sendsmsverifycode", "pn=$phone")
        post("checksmsverifycode", "pn=$phone&code=" + server.smsCode(phone))
        // Reads the account field from the log-in answer with a regex; null if the answer has
        // none.
        return Regex("\"account\":\"([^\"]*)\"").find(post("yiyanphonelogin", "pn=$phone"))?.groupValues?.get(1)
    }

    private fun post(endpoint: String, body: String): String {
        val c = URL(server.baseUrl() + "bramenix/" + endpoint).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
        // A status of 400 or above makes inputStream throw, which fails the test.
        return c.inputStream.bufferedReader().readText()
    }
}

/*
 * Walks the account log-off from the settings. It logs in by phone, opens the log-off item and
 * checks that the screen's WebView loaded userlogoff1.html, agrees, then confirms on the confirm
 * step and again in its alert. It then expects the launch screen, a userlogoff call on the server,
 * the "账号已注销" toast and the log-off screen finishing. A fresh SMS log-in for the same phone must
 * give a different uid, which shows the server dropped the account.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.UI.Component.YYAlertView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The log-off page, its confirm step and the alert call userlogoff; the account is gone and the launch screen comes back. */
@RunWith(AppRunner::class)
class LogoffTest {

    @Test
    fun confirmingLogOffDeletesTheAccountAndReturnsToTheLaunchScreen() {
        val settings = SettingsHubTest.openSettings(TestBackend.logInByPhone("13800003501"))
        // Read before the log-off, since the account is cleared afterwards.
        val uid = AccountManager.getSharedInstance().user.uid
        tap(settings, R.id.st_item_logoff)
        val logoff = TestBackend.next()
        assertTrue(logoff is YYLogoffActivity)
        val web = await { TestBackend.views<WebView>(logoff.window.decorView).firstOrNull() }
        // Robolectric's shadow records the last URL the WebView was asked to load.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("userlogoff1.html"))
        tap(logoff, R.id.logoff_btn_agree)
        // the confirm step: its own page, then the alert's "确认注销"
        tap(logoff, "确认注销")
        val alert = await { TestBackend.views<YYAlertView>(logoff.window.decorView).firstOrNull() }
        // The matching text view may not be what handles the click, so the loop climbs its parents
        // to the first view with a click listener.
        var button: View? = TestBackend.views<TextView>(alert).first { it.text.toString() == "确认注销" }
        while (!button!!.hasOnClickListeners()) button = button.parent as View
        // Lets the alert finish showing before the click.
        TestBackend.pause()
        button.performClick()

        val launch = TestBackend.next()
        assertTrue(launch is YYLaunchScreenActivity)
        assertTrue("userlogoff" in server.calls())
        assertEquals("账号已注销", TestBackend.lastToast())
        assertTrue(logoff.isFinishing)
        // the server no longer knows the account: the same phone now makes a new user
        assertNotEquals(uid, uidOfPhone("13800003501"))
    }

    /**
     * Logs in again by SMS with no session and pulls the uid out of the answer; null if it has
     * none.
     */
    private fun uidOfPhone(phone: String): String? {
        post("sendsmsverifycode", "pn=$phone")
        post("checksmsverifycode", "pn=$phone&code=" + server.smsCode(phone))
        return Regex("\"uid\":\"([^\"]*)\"").find(post("yiyanphonelogin", "pn=$phone"))?.groupValues?.get(1)
    }

    /**
     * A bare form POST; a status of 400 or above makes inputStream throw and fails the test.
     */
    private fun post(endpoint: String, body: String): String {
        val c = URL(server.baseUrl() + "bramenix/" + endpoint).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }
}

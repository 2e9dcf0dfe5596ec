/*
 * Checks what the main screen does on its first resume. With an announcement on the server, the
 * alert shows and its right button opens the link in a web page. With a gift, the gift text shows,
 * GetVipGift is called and checkpro follows. With neither, both requests still go out and no alert
 * view appears. Each test primes the server before logging in, because the requests are sent as
 * the main screen opens.
 */
package com.taltenia.GongMing.UI.Activity

import android.webkit.WebView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import com.taltenia.GongMing.UI.Component.YYAlertView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** On the main screen's first resume the app asks for a launch gift and an alert window, and shows what the server sends. */
@RunWith(AppRunner::class)
class LaunchGiftAndAlertTest {

    @Test
    fun theOperatorsAlertShowsAndItsRightButtonOpensTheLink() {
        server.announce("新版本活动上线啦", "以后再说", "去看看", "https://app.example/event.html")
        val main = TestBackend.logInByPhone("13800003801")
        await { shows(main, "新版本活动上线啦").takeIf { it } }
        tap(main, "去看看")
        val page = TestBackend.next()
        assertTrue(page is YYWebPageActivity)
        // lastLoadedUrl is null until loading starts, so the test waits for a WebView that has a
        // URL.
        val web = await { TestBackend.views<WebView>(page.window.decorView).firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        assertEquals("https://app.example/event.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aLaunchGiftShowsItsTextAndTheUserStaysUnpaid() {
        server.offerGift("送你一份启动礼物")
        val main = TestBackend.logInByPhone("13800003802")
        await { shows(main, "送你一份启动礼物").takeIf { it } }
        assertTrue("GetVipGift" in server.calls())
        // the gift makes the app check the VIP state again, which stays unpaid
        await { server.calls().takeIf { c -> c.lastIndexOf("checkpro") > c.indexOf("GetVipGift") } }
        assertFalse(AccountManager.getSharedInstance().isVip())
    }

    @Test
    fun withNothingToAnnounceNoAlertShows() {
        val main = TestBackend.logInByPhone("13800003803")
        // Both requests are awaited first, so the check for no alert runs only after their replies
        // could have shown one.
        await { server.calls().takeIf { "GetVipGift" in it && "getalertwindow" in it } }
        TestBackend.pause()
        assertTrue(TestBackend.views<YYAlertView>(main.window.decorView).isEmpty())
    }
}

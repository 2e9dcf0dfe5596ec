/*
 * Checks which address each settings entry opens. loadedBy taps the entry and requires the next
 * activity to be YYWebPageActivity. It then waits for a WebView in that page whose Robolectric
 * shadow has recorded a loaded URL, and returns that URL. The privacy and agreement entries must
 * match exactly, while the weibo entry is checked only by its prefix.
 */
package com.taltenia.GongMing.UI.Activity.WebPage

import android.app.Activity
import android.webkit.WebView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.Setting.SettingsHubTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The pages the app opens load their address in the web page's WebView. */
@RunWith(AppRunner::class)
class WebPageTest {

    @Test
    fun theSettingsPagesLoadTheirAddresses() {
        val settings = SettingsHubTest.openSettings(TestBackend.logInByPhone("13800003901"))
        assertEquals("https://app.example/app/View/privacy.html", loadedBy(settings, R.id.btn_launch_privacy))
        assertEquals("https://app.example/app/View/agreement.html", loadedBy(settings, R.id.btn_launch_agreement))
        assertTrue(loadedBy(settings, R.id.st_item_weibo).startsWith("http://weibo.com/u/"))
    }

    private fun loadedBy(settings: Activity, id: Int): String {
        tap(settings, id)
        val page = TestBackend.next()
        assertTrue(page is YYWebPageActivity)
        // The filter skips WebViews that have not yet been asked to load anything, so the wait
        // lasts until the page has actually started loading its address.
        val web = await { TestBackend.views<WebView>(page.window.decorView).firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        return shadowOf(web).lastLoadedUrl
    }
}

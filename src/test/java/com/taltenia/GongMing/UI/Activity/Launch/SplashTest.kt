package com.taltenia.GongMing.UI.Activity.Launch

import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Activity.YYMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Date

/** The operator's splash screen: the main screen fetches it, a later launch shows it, then the main screen. */
@RunWith(AppRunner::class)
class SplashTest {

    @Test
    fun aLaterLaunchShowsTheOperatorsSplashImageThenTheMainScreen() {
        val now = System.currentTimeMillis()
        server.addSplash(ServerData.picture(), "https://app.example/splash.html", 3, Date(now - 3_600_000), Date(now + 86_400_000))
        TestBackend.logInByPhone("13800012001")
        // the main screen fetched it and keeps its picture for the next start
        await { SplashManager.itemList.firstOrNull { it.finishdownload } }
        SplashManager.splashShowEnd = false // a new process has shown no splash yet

        val launch = TestBackend.launch()
        val splash = await { TestBackend.views<SplashScreenView>(launch.window.decorView).firstOrNull { it.isShown && it.imageView?.drawable != null } }
        assertEquals("https://app.example/splash.html", splash.splashItem?.jumpurl)
        assertTrue(TestBackend.next() is YYMainActivity)
        assertFalse(splash.isShown)
    }
}

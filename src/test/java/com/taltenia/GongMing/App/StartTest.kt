/*
 * Covers the first launch: the consent panel fades in and is saved as a picture. Agreeing records
 * consent, shows the other log-in button and lets the explore-tab download reach the server.
 * Refusing finishes the launch activity without recording consent. A separate test sends the main
 * screen to the background for five minutes and checks that coming back starts the splash.
 */
package com.taltenia.GongMing.App

import android.os.Looper
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.taltenia.GongMing.UI.Activity.Launch.YYSplashActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.taltenia.GongMing.AppRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command (README): the host launches the app; the first screen is saved as target/start.png. */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun firstLaunchAsksConsentAndAgreeingShowsTheLogInChoices() {
        val launch = TestBackend.launch() as YYLaunchScreenActivity
        val fragment = launch.mLaunchFragment!!
        // the consent fades in
        await { fragment.privacyView?.takeIf { it.visibility == View.VISIBLE && it.alpha == 1f } }
        TestBackend.saveScreen(launch, File("target/start.png"))

        // Clicked directly, without tap's one-second pause, because no earlier tap needs spacing.
        fragment.agreeBtn!!.performClick()
        assertTrue(AppInitManager.hasAgreedPrivacy())
        assertTrue(fragment.otherLoginBtn!!.visibility == View.VISIBLE)
        // the third-party init downloads the explore tabs
        await { "getsquaretabs".takeIf { it in TestBackend.server.calls() } }
        assertFalse(launch.isFinishing)
    }

    @Test
    fun refusingConsentClosesTheApp() {
        val launch = TestBackend.launch() as YYLaunchScreenActivity
        val fragment = launch.mLaunchFragment!!
        // await returns the button only once the panel is visible, and the click comes after that.
        await { fragment.disagreeBtn?.takeIf { fragment.privacyView?.visibility == View.VISIBLE } }.performClick()
        assertTrue(launch.isFinishing)
        assertFalse(AppInitManager.hasAgreedPrivacy())
    }

    @Test
    fun comingBackAfterFiveMinutesInTheBackgroundShowsTheSplash() {
        val main = TestBackend.logInByPhone("13800006666")
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Pause and then stop, in the order the host uses when the app goes to the background.
        instrumentation.callActivityOnPause(main)
        instrumentation.callActivityOnStop(main)
        // Moves the looper's clock on by 5 minutes (300,000 ms) while the screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        // Restart and then start, as when the app comes back to the foreground.
        instrumentation.callActivityOnRestart(main)
        instrumentation.callActivityOnStart(main)
        // The first start recorded after coming back must be the splash.
        assertEquals(YYSplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}

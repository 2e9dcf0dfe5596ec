package com.taltenia.GongMing

import android.app.Activity
import android.content.pm.PackageManager
import android.view.ViewGroup
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActType_NewCard
import com.taltenia.GongMing.UI.Activity.CreateCardPage.NewTextCardActivityConfig
import java.util.Timer
import kotlin.concurrent.timerTask
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer

/**
 * Every activity of the merged manifest opens and inflates its content view. Robolectric's
 * choreographer is paused, so that the main page's hint animation (it restarts itself when it
 * ends) does not run frames for ever inside setup().
 */
@RunWith(RobolectricTestRunner::class)
class ManifestActivitiesInflateTest {

    // trampolines that set no content view: the push click and the two WeChat SDK entries
    private val noLayout = setOf(
        "com.taltenia.GongMing.App.YanUMPushActivity",
        "com.fenvozo.yan.wxapi.WXEntryActivity",
        "com.fenvozo.yan.wxapi.WXPayEntryActivity",
    )

    @Suppress("DEPRECATION")
    @Test
    fun eachActivityInflatesItsLayout() {
        TestBackend.server
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        assertTrue(activities.size > 30)
        val main = Thread.currentThread()
        for (info in activities) {
            if (info.name.endsWith(".NewTextCardActivity")) {
                // opened from the main page's toolbar, only by a signed-in user, with this config
                AccountManager.getSharedInstance().user.apply { uid = "1"; actype = 6 }
                IntentExtraManager.addExtra("NewTextCardActivity", NewTextCardActivityConfig(null, NewTextCardActType_NewCard, true))
            }
            // @Test(timeout) does not reach Robolectric's main thread: a timer stops a setup() that
            // does not return, and the test fails on it
            val timer = Timer(true).apply { schedule(timerTask { main.stop() }, 30_000) }
            @Suppress("UNCHECKED_CAST")
            val activity = try {
                Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>).setup().get()
            } catch (e: ThreadDeath) {
                throw AssertionError("${info.name} did not return from setup() in 30 s")
            } finally {
                timer.cancel()
            }
            val inflated = activity.findViewById<ViewGroup>(android.R.id.content).childCount > 0
            if (info.name in noLayout) assertTrue(info.name, !inflated) else assertTrue(info.name, inflated)
        }
    }
}

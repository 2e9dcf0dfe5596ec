/*
 * Opens the push settings from the settings page and waits until the switches reflect
 * getuserpushvalues, with follow on. The test turns follow off and goes back; leaving the page
 * sends setpushvalues. On reopening, the page fetches the values again: follow stays off and
 * comment stays on.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.view.View
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Component.SwitchView
import com.taltenia.GongMing.UI.Component.YYSettingItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The push switches come from getuserpushvalues; a change is saved by setpushvalues on leaving and shows on reopening. */
@RunWith(AppRunner::class)
class PushSettingsTest {

    @Test
    fun aSwitchTurnedOffIsSavedAndShowsOffOnReopening() {
        val settings = SettingsHubTest.openSettings(TestBackend.logInByPhone("13800003101"))
        tap(settings, R.id.st_item_noti)
        val push = TestBackend.next()
        // Both conditions are needed so the switch is not flipped before the server's values are
        // applied and overwrite it.
        val follow = await { push.findViewById<YYSettingItemView>(R.id.st_push_follow)?.takeIf { "getuserpushvalues" in server.calls() && it.switchIsOn } }
        TestBackend.pause()
        // single fails unless the item holds exactly one SwitchView.
        TestBackend.views<SwitchView>(follow).single().performClick()
        assertFalse(follow.switchIsOn)

        // back: the page pauses and sends the values
        push.onBackPressed()
        TestBackend.closed(push)
        await { "setpushvalues".takeIf { it in server.calls() } }

        tap(settings, R.id.st_item_noti)
        val again = TestBackend.next()
        // The scroll view at full alpha is taken as the sign that the fetched values are shown.
        await { again.findViewById<View>(R.id.st_push_scrollview)?.takeIf { it.alpha == 1f } }
        assertFalse(again.findViewById<YYSettingItemView>(R.id.st_push_follow).switchIsOn)
        assertTrue(again.findViewById<YYSettingItemView>(R.id.st_push_comment).switchIsOn)
        // The second visit fetched the values again instead of keeping the first page's state.
        assertEquals(2, server.calls().count { it == "getuserpushvalues" })
    }
}

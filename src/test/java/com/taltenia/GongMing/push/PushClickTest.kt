package com.taltenia.GongMing.push

import android.content.Intent
import com.taltenia.GongMing.App.YanUMPushActivity
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.YYMainActivity
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.taltenia.GongMing.UI.Activity.ServerData.call as post

/** A clicked push notification: UMeng's click handler or the vendor channel's click activity. */
@RunWith(AppRunner::class)
class PushClickTest {

    /** A writer's card, made through the server's own endpoints; returns its id. */
    private fun writersCard(content: String): String {
        TestBackend.server.addMailUser("writer@example.com", "pw123456", "写作者")
        val cookie = post("yiyanlogin", mapOf("ac" to "writer@example.com", "p" to "pw123456")).second
        val answer = post("newtextcard", mapOf("content" to content, "from" to "推送"), cookie).first
        return Regex("\"textcardid\"\\s*:\\s*\"?(\\d+)").find(answer)!!.groupValues[1]
    }

    @Test
    fun aClickedNotificationNamingACardOpensItWhenTheMainScreenResumes() {
        val cardId = writersCard("推送打开的这张卡片")
        TestBackend.logInByPhone("13800003801")
        val app = RuntimeEnvironment.getApplication()

        // the user taps the notification: UMeng hands the message to the app's click handler
        PushAgent.getInstance(app).notificationClickHandler.launchApp(app, UMessage().apply { extra = mapOf("textcardid" to cardId) })
        val launch = TestBackend.next()
        assertTrue(launch is YYLaunchScreenActivity)
        val main = TestBackend.next()
        assertTrue(main is YYMainActivity)

        // the main screen's resume takes the message: the card is fetched and its detail opens
        await { "gettextcard".takeIf { it in TestBackend.server.calls() } }
        val detail = await { shadowOf(app).nextStartedActivity }
        assertEquals(DetailTextCardActivity::class.java.name, detail.component!!.className)
        val shown = IntentExtraManager.fetchExtra("DetailTextCardActivity") as TagTextCardListDataSource
        assertEquals(cardId, shown.textCardList.first().textcardid)
        assertEquals("推送打开的这张卡片", shown.textCardList.first().content)
        IntentExtraManager.addExtra("DetailTextCardActivity", shown)
        assertFalse(TestBackend.open(detail).isFinishing)
        assertEquals(null, YYPushHandler.message)
    }

    @Test
    fun aVendorChannelClickWithNoAppRunningStartsTheAppAndOpensTheCard() {
        val cardId = writersCard("厂商通道打开的卡片")
        val app = RuntimeEnvironment.getApplication()
        // the user has left the app; the vendor channel hands UMeng's message to the click activity
        TestBackend.logInByPhone("13800003802").finish()
        TestBackend.pause()
        val click = TestBackend.open(Intent(app, YanUMPushActivity::class.java).putExtra("body", "{\"extra\":{\"textcardid\":\"$cardId\"}}"))
        assertTrue(TestBackend.next() is YYLaunchScreenActivity)
        assertTrue(click.isFinishing)
        assertTrue(TestBackend.next() is YYMainActivity)

        // the main screen's resume takes the message and opens the card
        val detail = await { shadowOf(app).nextStartedActivity }
        assertEquals(DetailTextCardActivity::class.java.name, detail.component!!.className)
        val shown = IntentExtraManager.fetchExtra("DetailTextCardActivity") as TagTextCardListDataSource
        assertEquals("厂商通道打开的卡片", shown.textCardList.first().content)
    }
}

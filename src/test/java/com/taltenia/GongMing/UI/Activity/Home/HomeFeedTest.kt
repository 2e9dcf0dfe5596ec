package com.taltenia.GongMing.UI.Activity.Home

import android.view.View
import android.view.ViewGroup
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.FeedManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Component.TextCardView
import com.taltenia.GongMing.UI.Component.YYRedDotView
import android.os.Looper
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith

/** The home feed (tab 0), from the start, against the stand-in server. */
@RunWith(AppRunner::class)
class HomeFeedTest {

    @Test
    fun pullShowsTheServersFeedInOrderAndScrollingToTheEndLoadsMore() {
        val writer = ServerData.mailUser("writer@example.com", "作者")
        val phone = "13800007001"
        ServerData.call("follow", mapOf("fid" to writer.first), ServerData.phoneUser(phone).second)
        (1..22).forEach { ServerData.post(writer.second, "卡片$it") }

        val main = TestBackend.logInByPhone(phone)
        val home = await { ServerData.fragments<HomeFragment>(main).firstOrNull()?.takeIf { it.view != null } }
        // with nothing cached the home page pulls by itself: the server's first page, newest first
        await { shown(home).takeIf { it.isNotEmpty() } }
        assertEquals((22 downTo 3).map { "卡片$it" }, FeedManager.getFeedsList().map { it.content })
        assertEquals("卡片22", shown(home).first())

        ServerData.post(writer.second, "卡片23")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the first pull's header closes
        home.forceRefresh() // as the pull does
        await { FeedManager.getFeedsList().firstOrNull()?.content?.takeIf { it == "卡片23" } }

        // at the last card, the list asks for the cards after it
        home.shortTextCardListView!!.scrollToPosition(FeedManager.getFeedsList().size - 1)
        home.tryLoadMore()
        await { FeedManager.getFeedsList().takeIf { it.size == 23 } }
        assertEquals((23 downTo 1).map { "卡片$it" }, FeedManager.getFeedsList().map { it.content })
    }

    @Test
    fun theFeedIsKeptForOfflineStartsAndNewerCardsLightTheHomeTab() {
        val writer = ServerData.mailUser("writer@example.com", "作者")
        val phone = "13800007002"
        ServerData.call("follow", mapOf("fid" to writer.first), ServerData.phoneUser(phone).second)
        (1..3).forEach { ServerData.post(writer.second, "旧卡$it") }
        val main = TestBackend.logInByPhone(phone)
        await { ServerData.fragments<HomeFragment>(main).firstOrNull()?.let { shown(it) }?.takeIf { it.isNotEmpty() } }
        assertEquals(3, FeedManager.getFeedsList().size)

        // the app starts again: from the cached feed it asks how many cards are newer
        ServerData.post(writer.second, "新卡")
        val again = TestBackend.launch().let { TestBackend.next() }
        val homeIcon = await { again.findViewById<View>(R.id.yy_toolbar_iv_tab_home) }
        await { TestBackend.views<YYRedDotView>(homeIcon.parent as ViewGroup).firstOrNull { it.isShowing() } }

        // with the server gone, it starts on the cards kept in its database
        server.stop()
        // a new process holds nothing in memory, and the earlier one's screens are gone
        listOf(main, again).forEach { it.finish() }
        FeedManager.feedsList.clear()
        val offline = TestBackend.launch().let { TestBackend.next() }
        val home = await { ServerData.fragments<HomeFragment>(offline).firstOrNull()?.takeIf { it.view != null } }
        assertEquals("旧卡3", await { shown(home).firstOrNull() })
        assertEquals(listOf("旧卡3", "旧卡2", "旧卡1"), FeedManager.getFeedsList().map { it.content })
    }

    /** The cards the home list shows now, in order. */
    private fun shown(home: HomeFragment): List<String> =
        TestBackend.views<TextCardView>(home.shortTextCardListView!!).mapNotNull { it.textCard?.content }
}

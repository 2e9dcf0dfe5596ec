/*
 * Checks a card's detail page opened from the home feed. The writer's three cards reach the feed
 * because the phone user follows the writer, and the second card is opened. Paging moves to the
 * next feed card, whose like state is asked from the server. A refresh then picks up the writer's
 * later edit. shownCard reads the page at the top of the pager from its layout manager.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import androidx.recyclerview.widget.RecyclerView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.UI.Activity.Home.HomeFragment
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Component.DetailTextCardView
import com.taltenia.GongMing.UI.Component.TextCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** A card's detail, opened from the home feed. */
@RunWith(AppRunner::class)
class CardDetailTest {

    @Test
    fun tappingACardOpensItsDetailWhichPagesToTheNextAndReloadsOnPull() {
        val writer = ServerData.mailUser("writer@example.com", "作者")
        val phone = "13800008001"
        val me = ServerData.phoneUser(phone)
        ServerData.call("follow", mapOf("fid" to writer.first), me.second)
        // The cards are posted 1 to 3. The feed lists them newest first, so 卡片2 sits between 卡片3
        // and 卡片1, and position 2 of the pager is 卡片1.
        val ids = (1..3).map { ServerData.post(writer.second, "卡片$it") }

        val main = TestBackend.logInByPhone(phone)
        val home = await { ServerData.fragments<HomeFragment>(main).firstOrNull()?.takeIf { it.view != null } }
        await { TestBackend.views<TextCardView>(home.shortTextCardListView!!).firstOrNull() }
        // The like is made by a direct call after the feed has loaded, so the app's copy of the
        // card does not know it. Only asking the server can show the card as liked.
        ServerData.call("newlike", mapOf("cardid" to ids[0]), me.second) // I like it elsewhere
        val second = await { TestBackend.views<TextCardView>(home.shortTextCardListView!!).firstOrNull { it.textCard?.content == "卡片2" } }
        TestBackend.pause()
        second.performClick()

        val detail = TestBackend.next() as DetailTextCardActivity
        val pager = await { detail.findViewById<RecyclerView>(R.id.yy_detail_recycler_view)?.takeIf { it.childCount > 0 } }
        assertEquals("卡片2", shownCard(pager)?.textCard?.content)

        // paging sideways: the next card of the feed, with its like state asked from the server
        pager.smoothScrollToPosition(2)
        // Waiting for hasCheckedLikeState makes sure the server's answer has arrived before
        // hasliked is read.
        val first = await { shownCard(pager)?.textCard?.takeIf { it.content == "卡片1" && it.hasCheckedLikeState } }
        assertTrue(first.hasliked)
        assertTrue("checkliked" in server.calls())

        // the writer edits it; a pull reloads it
        ServerData.call("newtextcard", mapOf("textcardid" to ids[0], "content" to "卡片1（改）", "type" to "yyh_0_1_3_0"), writer.second)
        shownCard(pager)!!.autoRefresh() // as the pull does
        await { shownCard(pager)?.textCard?.takeIf { it.content == "卡片1（改）" } }
        assertTrue("gettextcard" in server.calls())
    }

    /** The detail page on screen. */
    private fun shownCard(pager: RecyclerView): DetailTextCardView? {
        val lm = pager.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
        // Returns the view at the first visible position only when it is a DetailTextCardView, and
        // null otherwise.
        return lm.findViewByPosition(lm.findFirstVisibleItemPosition()) as? DetailTextCardView
    }
}

/*
 * Drives a like and its withdrawal end to end. An author account posts a card through the server
 * API, and a phone user then likes it from the explore list. The test checks the count, the like
 * state kept in CardZanManager and the author's notice. It then opens that card's detail and taps
 * its heart to take the like back. Each step waits on the screen through await, and the steps must
 * run in order because the detail is opened from the very view tapped in the list.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.CardZanManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.taltenia.GongMing.UI.Activity.ServerData.call as post

/** The heart on a card likes it (newlike), a second tap takes the like back (cancellike). */
@RunWith(AppRunner::class)
class LikeCardTest {

    /**
     * Searches the whole window for the first visible view with this id. await repeats the search
     * until it is non-null, so callers receive a View only once the screen has rendered it.
     */
    private fun shown(activity: Activity, id: Int): View = await { TestBackend.views<View>(activity.window.decorView).firstOrNull { it.id == id && it.isShown } }

    @Test
    fun theHeartLikesAnotherUsersCardInTheListAndASecondTapInTheDetailTakesItBack() {
        TestBackend.server.addMailUser("author@mail.test", "pw", "作者")
        // .second of the login reply is the session passed to the author's later posts, while
        // .first is the reply body.
        val author = post("yiyanlogin", mapOf("ac" to "author@mail.test", "p" to "pw")).second
        // The new card's id is taken from the reply body by a regex on the quoted digits. The !!
        // fails the test at once if the reply has no textcardid.
        val cardId = Regex("\"textcardid\":\"(\\d+)\"").find(post("newtextcard", mapOf("content" to "别人的一句话"), author).first)!!.groupValues[1]

        val main = TestBackend.logInByPhone("13800004444")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        val heart = shown(main, R.id.shortBottomView_Like)
        TestBackend.pause()
        heart.performClick()
        await { TestBackend.lastToast()?.takeIf { it == "已同感" } }
        // The count is looked up through the heart's own parent rather than across the window,
        // since the list may show the same card more than once.
        val count = (heart.parent as View).findViewById<TextView>(R.id.shortBottomView_LikeCnt)
        assertEquals("1", count.text.toString())
        // The like is recorded in the shared CardZanManager under the card's numeric id.
        assertEquals(CardZanManager.CardZanState_Zan, CardZanManager.getSharedManager().getZanState(cardId.toLong()))
        // the author is told
        assertTrue(post("getnoticelist", mapOf(), author).first.contains("\"notitype\":\"5\""))

        // the card's detail shows it liked; its heart takes the like back
        TestBackend.pause()
        // the card whose heart was tapped (explore's pages may each list it)
        generateSequence(heart) { it.parent as? View }.mapNotNull { it.findViewById<View>(R.id.shortTextCardView_CardView) }.first().performClick()
        // The detail must show a count of 1 before its heart is tapped, which proves the like made
        // in the list carried over.
        val detail = TestBackend.next()
        val likeCount = shown(detail, R.id.detail_tabbar_liketv) as TextView
        await { likeCount.text.toString().takeIf { it == "1" } }
        TestBackend.tap(detail, R.id.detail_tabbar_like)
        await { TestBackend.lastToast()?.takeIf { it == "已取消同感" } }
        await { likeCount.text.toString().takeIf { it == "0" } }
        assertEquals(CardZanManager.CardZanState_NotZan, CardZanManager.getSharedManager().getZanState(cardId.toLong()))
        // Only calls ending in like are kept, so this proves there was exactly one newlike
        // followed by one cancellike and no other like request.
        assertEquals(listOf("newlike", "cancellike"), TestBackend.server.calls().filter { it.endsWith("like") })
    }
}

/*
 * Works the "…" menu of a card's detail page in two cases. For another user's card it covers
 * refused copying, dislike, a report, shielding and blacklisting the author, and undoing both.
 * Each step is checked through toasts and direct server queries. For the user's own card it covers
 * copying to the clipboard, moving the card to another book and deleting it. openFirstCard taps
 * the first shown card of a list, and menu opens the menu and picks an item by its text.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.shows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.taltenia.GongMing.UI.Activity.ServerData.call as post
import com.taltenia.GongMing.UI.Activity.ServerData.phoneSession as sessionOf

/** The "…" menu of a card's detail, reporting the card included. */
@RunWith(AppRunner::class)
class CardMenuTest {

    /**
     * Returns the digits of a "key":"digits" pair in a JSON reply. For {"uid":"9"} and the key uid
     * it gives 9; a missing key throws.
     */
    private fun idOf(json: String, key: String) = Regex("\"$key\":\"(\\d+)\"").find(json)!!.groupValues[1]

    /** Taps the first card shown in a list of [activity] and returns its detail. */
    private fun openFirstCard(activity: Activity): Activity {
        // Only a card view that is shown counts, and the first one found is tapped after a pause.
        val card = await { TestBackend.views<View>(activity.window.decorView).firstOrNull { it.id == R.id.shortTextCardView_CardView && it.isShown } }
        TestBackend.pause()
        card.performClick()
        return TestBackend.next()
    }

    private fun menu(detail: Activity, item: String) {
        TestBackend.tap(detail, R.id.detail_tabbar_more)
        TestBackend.tap(detail, item)
    }

    @Test
    fun anotherUsersCardIsDislikedReportedShieldedAndBlacklistedAndBothUndone() {
        TestBackend.server.addMailUser("author@mail.test", "pw", "作者")
        val author = post("yiyanlogin", mapOf("ac" to "author@mail.test", "p" to "pw")).second
        post("newtextcard", mapOf("content" to "别人的一句话"), author)
        val main = TestBackend.logInByPhone("13800008888")
        // The user's own uid is read from the account info, asked without a uid argument. It is
        // used later to look at the user from the author's side.
        val me = idOf(post("getuserinfoandbooklist", mapOf(), sessionOf("13800008888")).first, "uid")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        val detail = openFirstCard(main)

        // another's original text is not copied
        menu(detail, "复制文字")
        await { TestBackend.lastToast()?.takeIf { it == "他人原创内容不可复制" } }

        menu(detail, "反感")
        await { TestBackend.server.calls().takeIf { it.contains("dislikecard") } }
        // The toast is read only once dislikecard is seen among the calls.
        assertEquals("将减少此类内容的推荐", TestBackend.lastToast())

        menu(detail, "举报")
        TestBackend.tap(detail, "劣质内容")
        await { TestBackend.server.calls().takeIf { it.contains("contentreport") } }

        menu(detail, "屏蔽「作者」")
        TestBackend.tap(detail, "确定屏蔽「作者」的所有内容")
        await { TestBackend.lastToast()?.takeIf { it == "已屏蔽" } }
        // The shield list is read straight from the server with the phone user's session, so the
        // shield must be stored and not only shown.
        assertTrue(post("getmyshielduser", mapOf(), sessionOf("13800008888")).first.contains("作者"))
        menu(detail, "取消屏蔽")
        await { TestBackend.lastToast()?.takeIf { it == "已取消屏蔽" } }
        assertFalse(post("getmyshielduser", mapOf(), sessionOf("13800008888")).first.contains("作者"))

        menu(detail, "拉黑")
        TestBackend.tap(detail, "确定拉黑")
        await { TestBackend.lastToast()?.takeIf { it == "已拉黑" } }
        // the author now sees me as blacklisting them
        assertTrue(post("getuserinfoandbooklist", mapOf("uid" to me), author).first.contains("\"beshield\":\"2\""))
        menu(detail, "取消拉黑")
        await { TestBackend.lastToast()?.takeIf { it == "已解除拉黑" } }
        // After undoing, the author's view of the user reads "0" again.
        assertTrue(post("getuserinfoandbooklist", mapOf("uid" to me), author).first.contains("\"beshield\":\"0\""))
    }

    @Test
    fun myCardIsCopiedMovedToAnotherBookAndDeletedFromTheLists() {
        val main = TestBackend.logInByPhone("13800009999")
        val session = sessionOf("13800009999")
        // Two books are made, but only the first one's id is kept, to place the card in it.
        val first = idOf(post("newbook", mapOf("bookname" to "甲文集"), session).first, "bookid")
        post("newbook", mapOf("bookname" to "乙文集"), session)
        post("newtextcard", mapOf("content" to "我的一句话", "originbookid" to first), session)
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_user_center)
        TestBackend.tap(main, "甲文集")
        val book = TestBackend.next()
        val detail = openFirstCard(book)

        menu(detail, "复制文字")
        await { TestBackend.lastToast()?.takeIf { it == "已复制文字" } }
        // The first clipboard item must hold the card's text, and it also serves as the
        // assertion's message.
        val clip = (detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.contains("我的一句话"))

        menu(detail, "转移至其他文集")
        val choose = TestBackend.next()
        TestBackend.tap(choose, "乙文集")
        TestBackend.tap(choose, "下一步")
        await { TestBackend.lastToast()?.takeIf { it == "已转移至其他文集" } }
        assertTrue(TestBackend.server.calls().contains("transtextcard"))
        // the card was the book's only one: its detail closes
        await { detail.isFinishing.takeIf { it } }

        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_user_center)
        TestBackend.tap(main, "乙文集")
        val second = TestBackend.next()
        val moved = openFirstCard(second)
        menu(moved, "删除")
        TestBackend.tap(moved, "确定删除？")
        await { TestBackend.lastToast()?.takeIf { it == "已删除" } }
        assertTrue(TestBackend.server.calls().contains("deletecard"))
        // With its only card deleted, the book page must show no card at all, without being
        // reopened.
        await { TestBackend.views<View>(second.window.decorView).none { it.id == R.id.shortTextCardView_CardView && it.isShown }.takeIf { it } }
        // The server's card list for the user no longer contains the text either.
        assertFalse(post("gettextcardbyuser", mapOf(), session).first.contains("我的一句话"))
    }
}

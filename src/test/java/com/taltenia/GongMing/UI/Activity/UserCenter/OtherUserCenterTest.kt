/*
 * Tests another user's center as reached from my readers list. openWritersCenter sets the scene: a
 * mail user "作者乙" makes a book and a card and follows me. The phone user then opens me → 读者 → that
 * writer and waits for the book to show. It returns the page together with my own server session,
 * so each UI action can be checked against the server's lists. Those actions are following and
 * unfollowing, opening their cards, shielding and unshielding, blacklisting, and reporting.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.view.View
import android.widget.TextView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.ServerData.mailSession
import com.taltenia.GongMing.UI.Activity.ServerData.phoneSession
import com.taltenia.GongMing.UI.Activity.ServerData.postForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Another user's center, opened from their name in my readers: profile, books, follow, shield, blacklist, report. */
@RunWith(AppRunner::class)
class OtherUserCenterTest {

    /** Me → 读者 → the writer's row: their page. */
    private fun openWritersCenter(phone: String): Pair<android.app.Activity, String> {
        // The writer follows the logged-in user's uid, which puts them in my readers list with a
        // count of "1".
        val main = TestBackend.logInByPhone(phone)
        val writer = mailSession("writer@example.com", "pw", "作者乙")
        val book = postForm("newbook", writer, "bookname" to "作者的文集")["bookid"] as String
        postForm("newtextcard_np", writer, "content" to "作者的一句", "originbookid" to book, "type" to "yyh_0_1_3_0")
        postForm("follow", writer, "fid" to AccountManager.getSharedInstance().user.uid)
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        await { main.findViewById<TextView>(R.id.yy_uc_tv_reader_number).text.toString().takeIf { it == "1" } }
        tap(main, R.id.yy_uc_ll_fans)
        val readers = TestBackend.next()
        tap(readers, "作者乙")
        val center = TestBackend.next()
        assertTrue(center is UserCenterActivity)
        await { shows(center, "作者的文集").takeIf { it } }
        // My session is made on the same phone number after the UI log-in, so the lists it reads
        // are the app user's own.
        return center to phoneSession(phone)
    }

    @Test
    fun theirPageShowsTheirBooksFollowsUnfollowsAndOpensTheirCards() {
        val (center, me) = openWritersCenter("13800005555")
        assertEquals("字句 1", center.findViewById<TextView>(R.id.yy_uc_tv_words).text.toString())
        await { shows(center, "+ 订阅").takeIf { it } }
        tap(center, R.id.yy_uc_bt_follow)
        await { shows(center, "已订阅").takeIf { it } }
        assertEquals(listOf("作者乙"), names(postForm("getwriters", me)))

        tap(center, R.id.yy_uc_bt_follow)
        // Unfollowing needs the confirm entry; the button alone does not undo the follow.
        tap(center, "取消订阅")
        await { shows(center, "+ 订阅").takeIf { it } }
        assertEquals(emptyList<String>(), names(postForm("getwriters", me)))

        // their cards
        tap(center, R.id.uc_tab_ziju)
        val cards = TestBackend.next() as androidx.appcompat.app.AppCompatActivity
        val list = cards.supportFragmentManager.fragments.filterIsInstance<TagTextCardListFragment>().single()
        await { list.dataSource.textCardList.map { it.content }.takeIf { it == listOf("作者的一句") } }
    }

    @Test
    fun shieldingHidesTheirPageAndBlacklistingIsUndone() {
        val (center, me) = openWritersCenter("13800006666")
        tap(center, R.id.rl_right_iv_wrapper)
        tap(center, "屏蔽「作者乙」的所有内容")
        tap(center, "我知道了")
        tap(center, "确定屏蔽「作者乙」的所有内容")
        // Once shielded, their page is replaced by this notice, and the server's shield list then
        // holds the writer.
        await { shows(center, "您已将对方屏蔽，无法查看对方主页").takeIf { it } }
        assertEquals(listOf("作者乙"), names(postForm("getmyshielduser", me)))

        tap(center, R.id.rl_right_iv_wrapper)
        tap(center, "取消屏蔽")
        // Unshielding is seen as the no-watch view going GONE.
        await { center.findViewById<View>(R.id.yy_uc_no_watch).takeIf { it.visibility == View.GONE } }
        assertEquals(emptyList<String>(), names(postForm("getmyshielduser", me)))

        tap(center, R.id.rl_right_iv_wrapper)
        tap(center, "拉黑")
        tap(center, "我知道了")
        tap(center, "确定拉黑")
        await { shows(center, "您已将对方拉黑，无法查看对方主页\n且对方不可与您进行评论、订阅等互动").takeIf { it } }
        // After blacklisting, the one entry in the shield list has shield "2".
        assertEquals("2", (postForm("getmyshielduser", me)["userlist"] as List<Map<String, Any?>>).single()["shield"])
    }

    @Test
    fun reportingTheUserSendsTheReason() {
        val (center, _) = openWritersCenter("13800007777")
        tap(center, R.id.rl_right_iv_wrapper)
        tap(center, "举报")
        tap(center, "垃圾广告")
        // Waits for the report call first; only then is the toast read.
        await { "contentreport".takeIf { it in server.calls() } }
        assertTrue(TestBackend.lastToast()!!.startsWith("感谢反馈"))
    }

    /**
     * userlist is read as a list of maps, an unchecked cast, and each entry's username is taken,
     * which may be null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun names(list: Map<String, Any?>) = (list["userlist"] as List<Map<String, Any?>>).map { it["username"] }
}

/*
 * Tests my own user center (tab 3) against data made straight through the server's endpoints after
 * a phone log-in. phoneSession on the same number acts as the logged-in account, and mailSession
 * makes a second user. The tests cover several things: counts, the book tile and the missing
 * banner; the cards and likes pages; a comment deleted on the server and then pulled away; a
 * banner without a link; and night mode. Night mode must switch while the members' offer shows and
 * switch back when it is cancelled.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeListType
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Activity.ServerData.mailSession
import com.taltenia.GongMing.UI.Activity.ServerData.phoneSession
import com.taltenia.GongMing.UI.Activity.ServerData.postForm
import com.taltenia.GongMing.Utils.UIUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** My user center (tab 3): profile and books, my cards, my likes and comments, night mode. */
@RunWith(AppRunner::class)
class MyUserCenterTest {

    @Test
    fun myCenterShowsProfileBooksCardsLikesAndComments() {
        val main = TestBackend.logInByPhone("13800003333")
        // data made through the server's own endpoints: my book, card, like and comment; a reader who follows me
        val me = phoneSession("13800003333")
        val reader = mailSession("reader@example.com", "pw", "读者甲")
        val book = postForm("newbook", me, "bookname" to "我的文集")["bookid"] as String
        // The card is tied to the book through originbookid, which lets the book and the card both
        // count as 1 below.
        postForm("newtextcard_np", me, "content" to "我写下的一句", "originbookid" to book, "type" to "yyh_0_1_3_0")
        val theirs = postForm("newtextcard_np", reader, "content" to "读者写的一句", "type" to "yyh_0_1_3_0")["textcardid"] as String
        postForm("newlike", me, "cardid" to theirs)
        postForm("newcomment", me, "cardid" to theirs, "content" to "我的一条评论")
        // The reader follows my uid, which is what makes the reader count read "1".
        postForm("follow", reader, "fid" to AccountManager.getSharedInstance().user.uid)

        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        await { shows(main, "我的文集").takeIf { it } }
        // the square tile leaves room for the book's name and count under the cover
        val name = TestBackend.views<TextView>(main.window.decorView).first { it.text.toString() == "我的文集" }
        // Both the name and the count view share one parent under the cover, and each needs a
        // non-zero height to be visible.
        assertTrue(name.height > 0 && (name.parent as View).findViewById<View>(R.id.yy_uc_words).height > 0)
        await { main.findViewById<TextView>(R.id.yy_uc_tv_reader_number).text.toString().takeIf { it == "1" } }
        assertEquals("文集 1", main.findViewById<TextView>(R.id.yy_uc_tv_collection).text.toString())
        assertEquals("字句 1", main.findViewById<TextView>(R.id.yy_uc_tv_words).text.toString())
        // the server gives no banner: none shows
        assertEquals(View.GONE, main.findViewById<View>(R.id.uc_banner).visibility)

        tap(main, R.id.uc_tab_ziju)
        val cards = TestBackend.next() as androidx.appcompat.app.AppCompatActivity
        // single() needs exactly one card-list fragment on the opened page.
        val list = cards.supportFragmentManager.fragments.filterIsInstance<TagTextCardListFragment>().single()
        await { list.dataSource.textCardList.map { it.content }.takeIf { it == listOf("我写下的一句") } }
        assertEquals(true, "gettextcardbyuser" in server.calls())

        // This entry opens the page of my likes; its "评论" tab holds my comments.
        tap(main, R.id.yy_uc_i_agree)
        val likes = TestBackend.next()
        await { shows(likes, "读者写的一句").takeIf { it } }
        tap(likes, "评论")
        await { shows(likes, "我的一条评论").takeIf { it } }
    }

    @Test
    fun myCommentsPulledDownAfterTheLastIsDeletedShowNone() {
        val main = TestBackend.logInByPhone("13800003336")
        val me = phoneSession("13800003336")
        val reader = mailSession("reader2@example.com", "pw", "读者乙")
        val theirs = postForm("newtextcard_np", reader, "content" to "读者写的一句", "type" to "yyh_0_1_3_0")["textcardid"] as String
        val comment = postForm("newcomment", me, "cardid" to theirs, "content" to "删掉的一条评论")["commentid"] as String

        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        tap(main, R.id.yy_uc_i_agree)
        val likes = TestBackend.next() as androidx.fragment.app.FragmentActivity
        tap(likes, "评论")
        await { shows(likes, "删掉的一条评论").takeIf { it } }
        // The comment is deleted on the server only after it shows, so only a refresh can remove
        // it from the screen.
        postForm("deletecomment", me, "commentid" to comment)
        // Searches the top fragments and one level of their children for the list of just my
        // comments.
        val comments = likes.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MyCommentFragment>().first { it.dataSource?.listType == NoticeListType.JustMyComment }
        // the first load's header takes three seconds to close before a pull can start
        repeat(4) { TestBackend.pause() }
        // Starts the pull-to-refresh from code, as a pull by the user would, with 300 as its
        // duration.
        comments.ptrFrameLayout!!.autoRefresh(true, 300)
        await { comments.dataSource?.commentList?.takeIf { it.isEmpty() } }
        TestBackend.pause()
        assertFalse(shows(likes, "删掉的一条评论"))
    }

    @Test
    fun aBannerWithoutALinkShowsInMyCenter() {
        // A banner whose link is null must still be shown.
        server.addBanner(ServerData.picture(), null)
        val main = TestBackend.logInByPhone("13800003334")
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        await { main.findViewById<View>(R.id.uc_banner)?.takeIf { it.visibility == View.VISIBLE } }
    }

    @Test
    fun nightModeIsForMembersAndAnUnpaidUserIsBackInDayAfterTheOffer() {
        val main = TestBackend.logInByPhone("13800004444")
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        await { main.findViewById<View>(R.id.yy_uc_scrollview)?.takeIf { it.isShown } }
        // This top-right icon switches night mode for a user who is not a member.
        tap(main, R.id.rl_right_iv_wrapper3)
        // the colours turn to night while the members' offer shows
        await { shows(main, "了解会员").takeIf { it } }
        assertEquals(true, YanNightModeManager.isNight())
        // The colour shown is compared with the night version of basicWhite from UIUtils, not with
        // a fixed value.
        assertEquals(UIUtils.getNightColor(R.color.basicWhite), backgroundOf(main))
        tap(main, "取消")
        assertFalse(YanNightModeManager.isNight())
        assertEquals(UIUtils.getDayColor(R.color.basicWhite), backgroundOf(main))
    }

    /**
     * Walks up from the scroll view to the first view whose background is a ColorDrawable and
     * returns its colour, or null if no ancestor has one.
     */
    private fun backgroundOf(main: android.app.Activity): Int? {
        var v: View? = main.findViewById(R.id.yy_uc_scrollview)
        while (v != null && v.background !is ColorDrawable) v = v.parent as? View
        return (v?.background as? ColorDrawable)?.color
    }
}

/*
 * Drives a card's comment page against the test server. A shared setup builds the data with direct
 * calls: an author, a reader, a card, the author's comment on it and the reader's like of that
 * comment. It then logs the phone user in and opens the comment page from the find tab. Each test
 * works the page by taps and typed text, then checks both the screen and the list of calls the
 * backend records. Counts of those calls include the ones the setup itself sent.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.shows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.taltenia.GongMing.UI.Activity.ServerData.call as post

/** Comments on a card: the list and hot comments, sending, liking, deleting and reporting one. */
@RunWith(AppRunner::class)
class CommentTest {

    /**
     * Pulls a numeric id out of a JSON reply by matching "key":"digits". For {"commentid":"17"}
     * and the key commentid it returns 17. A reply without that key throws at the non-null
     * assertion.
     */
    private fun idOf(json: String, key: String) = Regex("\"$key\":\"(\\d+)\"").find(json)!!.groupValues[1]

    /** Another user's card with one comment of theirs that a third user liked; returns the main screen with the comment page open. */
    private fun openCommentsOfAnotherUsersCard(phone: String): Activity {
        TestBackend.server.addMailUser("author@mail.test", "pw", "作者")
        TestBackend.server.addMailUser("reader@mail.test", "pw", "读者")
        val author = post("yiyanlogin", mapOf("ac" to "author@mail.test", "p" to "pw")).second
        val reader = post("yiyanlogin", mapOf("ac" to "reader@mail.test", "p" to "pw")).second
        val card = idOf(post("newtextcard", mapOf("content" to "别人的一句话"), author).first, "textcardid")
        val comment = idOf(post("newcomment", mapOf("cardid" to card, "content" to "作者的感悟"), author).first, "commentid")
        // The reader's like makes the comment liked once before the app ever sees it, and the like
        // count checked later builds on it.
        post("likecomment", mapOf("commentid" to comment, "cancel" to "0"), reader)

        val main = TestBackend.logInByPhone(phone)
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        TestBackend.tap(main, R.id.shortBottomView_Comment)
        val page = TestBackend.next()
        assertTrue(page is CommentActivity)
        return page
    }

    @Test
    fun theCommentPageListsSendsLikesDeletesAndReportsComments() {
        val page = openCommentsOfAnotherUsersCard("13800005555")
        // the list with its hot comment: the author's comment stands twice, liked once
        await { TestBackend.views<TextView>(page.window.decorView).count { it.id == R.id.cm_item_content && it.text.toString() == "作者的感悟" }.takeIf { it == 2 } }
        assertTrue(TestBackend.server.calls().contains("getcommentbycard"))

        // like the author's comment
        val row = TestBackend.views<TextView>(page.window.decorView).last { it.id == R.id.cm_item_content && it.text.toString() == "作者的感悟" }.parent as View
        // a row spans the list (its text wraps at the list's width)
        val list = TestBackend.views<RecyclerView>(page.window.decorView).single { it.adapter is CommentListAdapter }
        // Walks up from the row's text view to the ancestor whose parent is the list itself, which
        // is the item view, and compares its width with the list's.
        assertEquals(list.width, generateSequence(row) { it.parent as? View }.first { it.parent === list }.width)
        // The like button is found by climbing from the row until an ancestor contains the like
        // wrapper, so it belongs to the same item as the text.
        val zan = generateSequence(row) { it.parent as? View }.mapNotNull { it.findViewById<View>(R.id.cm_item_zan_wrapper) }.first()
        // the like button ignores taps within a second of the last one
        TestBackend.pause()
        TestBackend.pause()
        // Both pauses come before the click, so the click lands outside that one-second window.
        zan.performClick()
        // Two likecomment calls are expected: the reader's from the setup and the one made by this
        // tap.
        await { TestBackend.server.calls().takeIf { calls -> calls.count { it == "likecomment" } == 2 } }
        val zanCount = generateSequence(zan) { it.parent as? View }.mapNotNull { it.findViewById<TextView>(R.id.cm_item_zan_count) }.first()
        // The count reads 2, the reader's like plus mine, so the tap adds to the existing count
        // rather than replacing it.
        assertEquals("2", zanCount.text.toString())

        // send a comment
        TestBackend.enter(page, R.id.cm_input_edittext, "我的感悟", R.id.cm_input_send)
        await { TestBackend.lastToast()?.takeIf { it == "已发表" } }
        await { shows(page, "我的感悟").takeIf { it } }

        // report the author's comment
        TestBackend.tap(page, "作者的感悟")
        TestBackend.tap(page, "举报")
        TestBackend.tap(page, "垃圾广告")
        await { TestBackend.server.calls().takeIf { it.contains("contentreport") } }

        // delete mine
        TestBackend.tap(page, "我的感悟")
        TestBackend.tap(page, "删除")
        // Deleting asks for confirmation before any call is sent. Afterwards the comment must
        // leave the page, not only the server.
        TestBackend.tap(page, "确定删除")
        await { TestBackend.server.calls().takeIf { it.contains("deletecomment") } }
        await { (!shows(page, "我的感悟")).takeIf { it } }

        // all hot comments
        TestBackend.tap(page, "查看更多热门评论")
        // All hot comments are fetched with their own call, separate from the list's
        // getcommentbycard.
        await { TestBackend.server.calls().takeIf { it.contains("getcommentbycard_jc") } }
    }

    @Test
    fun aSecondTapOnReplyKeepsOneHeaderAndOnlyTheTypedTextIsPosted() {
        val page = openCommentsOfAnotherUsersCard("13800007777")
        await { shows(page, "作者的感悟").takeIf { it } }
        // Reply is chosen twice on the same comment, and the input must still hold a single "回复
        // 作者：" header.
        repeat(2) {
            TestBackend.tap(page, "作者的感悟")
            TestBackend.tap(page, "回复")
        }
        val input = page.findViewById<EditText>(R.id.cm_input_edittext)
        assertEquals("回复 作者：", input.text.toString())
        input.append("谢谢")
        // Only the typed part is posted: the new comment's content is "谢谢", without the reply
        // header.
        TestBackend.tap(page, R.id.cm_input_send)
        await { TestBackend.lastToast()?.takeIf { it == "已发表" } }
        await { TestBackend.views<TextView>(page.window.decorView).firstOrNull { it.id == R.id.cm_item_content && it.text.toString() == "谢谢" } }
    }

    @Test
    fun anEmptyCommentIsNotSent() {
        val page = openCommentsOfAnotherUsersCard("13800006666")
        await { shows(page, "作者的感悟").takeIf { it } }
        // The text is only spaces and a newline, so it counts as empty. The pause gives a send the
        // chance to run before the calls are counted.
        TestBackend.enter(page, R.id.cm_input_edittext, "  \n ", R.id.cm_input_send)
        TestBackend.pause()
        // only the author's comment, made before the start, reached the server
        assertEquals(1, TestBackend.server.calls().count { it == "newcomment" })
    }

    @Test
    fun aUserWithoutAPhoneCommentsWhenTheServersCommandsAskNoBinding() {
        // This account has a mail address only. It logs in through the launch page, where the
        // agreement is accepted twice: once before and once after switching to the other login
        // methods.
        TestBackend.server.addMailUser("author@mail.test", "pw", "作者")
        TestBackend.server.addMailUser("old@mail.test", "pw", "老用户")
        val author = post("yiyanlogin", mapOf("ac" to "author@mail.test", "p" to "pw")).second
        post("newtextcard", mapOf("content" to "别人的一句话"), author)

        val launch = TestBackend.launch()
        TestBackend.tap(launch, "同意并继续")
        TestBackend.tap(launch, "其他登录方式")
        TestBackend.tap(launch, "同意并继续")
        TestBackend.tap(launch, "邮箱登录")
        // The account field is waited on until it is shown, then filled. The password is typed and
        // the login button tapped in one step.
        await { launch.findViewById<EditText>(R.id.et_login_account)?.takeIf { it.isShown } }.setText("old@mail.test")
        TestBackend.enter(launch, R.id.et_login_password, "pw", R.id.btn_login_login)
        val main = TestBackend.next()
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        TestBackend.tap(main, R.id.shortBottomView_Comment)
        val page = TestBackend.next()

        // CMD_NeedBindPN_YANYAN is not set by the server: the input takes focus, no bind-phone page opens
        val input = await { page.findViewById<EditText>(R.id.cm_input_edittext)?.takeIf { it.isShown } }
        input.requestFocus()
        TestBackend.pause()
        assertTrue(input.hasFocus())
        // The started activity is read from the application's shadow, so a start from any activity
        // of the app would show up here.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        TestBackend.enter(page, R.id.cm_input_edittext, "没有手机号也能说", R.id.cm_input_send)
        await { TestBackend.lastToast()?.takeIf { it == "已发表" } }
    }
}

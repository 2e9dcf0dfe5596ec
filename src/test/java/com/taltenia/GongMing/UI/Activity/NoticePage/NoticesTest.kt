/*
 * Checks the messages tab against notices made on the server beforehand: a phone user owns one
 * card, and a mail user likes it and then comments on it, so the list starts with exactly two
 * notices. The phone user logs in, the tab's red dot must show and then clear once the tab opens,
 * and the notices arrive newest first. The comments-only screen must list only the comment. A long
 * press and the popup's first item then remove the top notice, both from the list and from the
 * server's getnoticelist.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Component.YYRedDotView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

/** The messages tab (tab 2): unread count, the list, only comments, removing a notice. */
@RunWith(AppRunner::class)
class NoticesTest {

    @Test
    fun theTabCountsNewNoticesListsThemShowsOnlyCommentsAndRemovesOne() {
        val phone = "13800012001"
        // (uid, session) of the same phone user the app logs in below, so notices made for this
        // uid reach the app.
        val me = ServerData.phoneUser(phone)
        val writer = ServerData.mailUser("writer@example.com", "作者")
        val card = ServerData.post(me.second, "我的卡")
        // Both actions run under the writer's session, so the notices belong to the phone user as
        // the card's owner.
        ServerData.call("newlike", mapOf("cardid" to card), writer.second)
        ServerData.call("newcomment", mapOf("cardid" to card, "content" to "写得好"), writer.second)

        val main = TestBackend.logInByPhone(phone)
        // the tab shows that there is something new
        val icon = await { main.findViewById<View>(R.id.yy_toolbar_iv_tab_message) }
        // The red dot is a sibling of the icon, so it is searched for under the icon's parent.
        await { TestBackend.views<YYRedDotView>(icon.parent as ViewGroup).firstOrNull { it.isShowing() } }
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_message)
        val notices = await { ServerData.fragments<NoticeFragment>(main).firstOrNull()?.takeIf { it.dataSource!!.noticeList.size == 2 } }
        // The like carries no text, so its null content maps to ""; the comment, made last, comes
        // first.
        assertEquals(listOf("写得好", ""), notices.dataSource!!.noticeList.map { it.content ?: "" })
        assertFalse(TestBackend.views<YYRedDotView>(icon.parent as ViewGroup).any { it.isShowing() })

        // only the comments
        TestBackend.tap(main, "只看评论")
        // "只看评论" opens its own activity with its own NoticeFragment.
        val comments = TestBackend.next()
        val justComments = await { ServerData.fragments<NoticeFragment>(comments).firstOrNull()?.takeIf { it.dataSource!!.noticeList.isNotEmpty() } }
        assertEquals(listOf("写得好"), justComments.dataSource!!.noticeList.map { it.content })

        // a long press on the first notice, then "删除该通知"
        val list = main.findViewById<RecyclerView>(R.id.noti_recyclerview)
        // Position 0 is the comment, the newest notice.
        val row = await { list.layoutManager!!.findViewByPosition(0) }
        TestBackend.pause()
        row.performLongClick()
        notices.popupWindow!!.performItemClick(0)
        await { notices.dataSource!!.noticeList.takeIf { it.size == 1 } }
        // The body of the server's list for the phone user; the comment's text must no longer
        // appear in it.
        val left = ServerData.call("getnoticelist", mapOf(), me.second).first
        assertFalse(left.contains("写得好"))
    }
}

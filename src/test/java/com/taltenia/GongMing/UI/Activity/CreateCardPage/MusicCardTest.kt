/*
 * Covers music cards in the editor. In one test a user without membership picks the music tab,
 * gets the members-only notice and follows it to the VIP centre. The editor is then back on text,
 * and no music lookup was sent. In the other test a music card is posted through the server, and
 * editing it must show the author taken from its source field.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.view.View
import android.widget.TextView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class MusicCardTest {

    @Test
    fun theMusicTabIsForMembersAndAnUnpaidUserIsSentBackToText() {
        val main = TestBackend.logInByPhone("13800003401")
        tap(main, R.id.yy_toolbar_rl_tab_plus)
        val editor = TestBackend.next()
        tap(editor, "知道了")
        tap(editor, "音乐")
        await { shows(editor, "音乐卡片为会员功能。\n成为会员后，即可发布音乐卡片，以及使用更多高级功能。".trim()).takeIf { it } }
        tap(editor, "了解会员")
        val vip = TestBackend.next()
        assertEquals(VipCenterActivity::class.java, vip.javaClass)
        // back on the editor, the text tab is chosen again: the music editor is hidden
        await { TestBackend.views<NewMusicCardView>(editor.window.decorView).first().takeIf { it.visibility != View.VISIBLE } }
        // No getmusicinfo call means the music editor never started fetching anything.
        assertFalse(server.calls().contains("getmusicinfo"))
    }

    @Test
    fun editingMyMusicCardShowsItsAuthorWithoutTheLink() {
        val main = TestBackend.logInByPhone("13800003402")
        val me = ServerData.phoneSession("13800003402")
        // The from field holds the author, a 【_M_】 marker and a link. The editor must show only
        // the part before the marker, "歌手".
        ServerData.post(me, "一首老歌", "category" to "2000", "title" to "歌名", "from" to "歌手【_M_】https://music.example/a.mp3")
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        tap(main, R.id.uc_tab_ziju)
        val cards = TestBackend.next()
        val card = await { TestBackend.views<View>(cards.window.decorView).firstOrNull { it.id == R.id.shortTextCardView_CardView && it.isShown } }
        TestBackend.pause()
        // The pause lets the list settle before the card is clicked directly.
        card.performClick()
        val detail = TestBackend.next()
        tap(detail, R.id.detail_tabbar_more)
        tap(detail, "编辑")
        val editor = TestBackend.next()
        val author = await { editor.findViewById<TextView>(R.id.new_music_author)?.takeIf { it.text.isNotEmpty() } }
        assertEquals("歌手", author.text.toString())
    }
}

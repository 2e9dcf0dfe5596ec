/*
 * Walks one topic through its whole life in the explore tab's topic section, with one phone user.
 * The steps run in a fixed order: create it, find it among my topics and open it, collect it, join
 * it with a reply, edit its title, and finally delete it. Each step waits for its success toast
 * and then checks the endpoint name in the server's call log. Editing reuses newtopic_np, so that
 * name is counted twice.
 */
package com.taltenia.GongMing.UI.Activity.Topic

import android.app.Activity
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class TopicTest {



    /**
     * Flattens a fragment tree depth-first, parent before its children, so fragments nested in
     * child managers are found too.
     */
    private fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { all(it) }

    /**
     * Waits until the last toast is exactly this text; takeIf turns a different or missing toast
     * into null so await keeps waiting.
     */
    private fun toast(text: String) = await { TestBackend.lastToast()?.takeIf { it == text } }

    @Test
    fun aTopicIsCreatedCollectedJoinedEditedAndDeleted() {
        val main = TestBackend.logInByPhone("13800003501")
        tap(main, R.id.yy_toolbar_rl_tab_find)
        tap(main, "话题")
        tap(main, R.id.yy_new_topic_button)
        val editor = TestBackend.next()
        // A notice on the editor has to be dismissed before the title field is used.
        tap(editor, "知道了")
        await { editor.findViewById<EditText>(R.id.nt_edittext_title) }.setText("读书")
        editor.findViewById<EditText>(R.id.nt_edittext_content).setText("最近读过的书")
        tap(editor, "完成")
        toast("新建话题成功")
        TestBackend.closed(editor)
        assertTrue(server.calls().contains("newtopic_np"))

        // the topic shows among my topics; tapping it opens its page
        val mine = await {
            (main as FragmentActivity).supportFragmentManager.fragments.flatMap { all(it) }.filterIsInstance<TagTextCardListFragment>()
                .firstOrNull { it.isVisible && it.dataSource.textCardList.any { c -> c.title == "读书" } }
        }
        TestBackend.pause()
        // Calls the list's item handler with the topic's entry instead of tapping a row on screen.
        mine.onClickItem(mine.dataSource.textCardList.first { it.title == "读书" })
        val topic = TestBackend.next()
        // takeIf { it } turns false into null, so await keeps polling until the content shows.
        await { shows(topic, "最近读过的书").takeIf { it } }

        tap(topic, R.id.topic_detail_collect)
        toast("已收藏")
        assertTrue(server.calls().contains("collecttopic"))

        tap(topic, R.id.topic_detail_join_tv)
        val join = TestBackend.next()
        await { join.findViewById<EditText>(R.id.nt_edittext_content) }.setText("我在读一本旧书")
        tap(join, "完成")
        toast("回复成功")
        TestBackend.closed(join)
        // A join reply is posted as a new text card, not through a topic endpoint.
        assertTrue(server.calls().contains("newtextcard_np"))

        tap(topic, R.id.rl_right_iv_wrapper)
        tap(topic, "编辑话题")
        val edit = TestBackend.next()
        // Waits until the edit screen is filled with the current title, so the new title is not
        // overwritten by that fill.
        await { edit.findViewById<EditText>(R.id.nt_edittext_title).takeIf { it.text.toString() == "读书" } }.setText("读书笔记")
        tap(edit, "完成")
        toast("编辑成功")
        TestBackend.closed(edit)
        // Editing sends newtopic_np again, which makes two calls in total: one for the create and
        // one for the edit.
        assertEquals(2, server.calls().count { it == "newtopic_np" })

        tap(topic, R.id.rl_right_iv_wrapper)
        tap(topic, "删除话题")
        tap(topic, "确定删除该话题")
        toast("已删除话题")
        // Deleting a topic goes through deletecard.
        assertTrue(server.calls().contains("deletecard"))
    }
}

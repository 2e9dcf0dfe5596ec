/*
 * Follows one draft through its whole life. Text left in a new card is kept as a draft when the
 * editor is closed. The next editor's draft box finds it, and it is loaded back into that editor.
 * It is then deleted from the draft box by a long press. The last check reads the draft store
 * directly, so the deletion must reach storage and not only the list on screen.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.ListPopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.DraftManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.TestBackend.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class DraftTest {

    @Test
    fun leavingANewCardKeepsItsTextAsADraftThatOpensBackAndIsDeleted() {
        val main = TestBackend.logInByPhone("13800003101")
        tap(main, R.id.yy_toolbar_rl_tab_plus)
        val editor = TestBackend.next()
        tap(editor, "知道了")
        await { editor.findViewById<EditText>(R.id.nt_edittext_content) }.setText("留到明天再写")
        TestBackend.pause()
        editor.onBackPressed()
        tap(editor, "确定退出（文字已存入草稿箱）")
        TestBackend.closed(editor)

        // the next new card opens the draft box, where the draft stands
        tap(main, R.id.yy_toolbar_rl_tab_plus)
        val editor2 = TestBackend.next()
        tap(editor2, R.id.nt_iv_draftbox)
        val drafts = TestBackend.next()
        tap(drafts, "知道了")
        await { views<TextView>(drafts.window.decorView).firstOrNull { it.text.contains("留到明天再写") } }
        tap(drafts, "继续编辑")
        // Continuing and then re-editing loads the draft into the open editor and closes the draft
        // box. The editor's content must then equal the draft's text.
        tap(drafts, "重新编辑")
        TestBackend.closed(drafts)
        val content = editor2.findViewById<EditText>(R.id.nt_edittext_content)
        await { content.text.toString().takeIf { it == "留到明天再写" } }

        // the draft box again: a long press offers deleting it
        tap(editor2, R.id.nt_iv_draftbox)
        val drafts2 = TestBackend.next()
        val cell = await { drafts2.findViewById<View>(R.id.draftcell_bg_view) }
        cell.performLongClick()
        val fragment = (drafts2 as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DraftFragment>().first()
        // The long-press menu is a private field of DraftFragment, read by reflection. Its first
        // item is the one chosen.
        val popup = DraftFragment::class.java.getDeclaredField("popupWindow").apply { isAccessible = true }.get(fragment) as ListPopupWindow
        popup.performItemClick(0)
        TestBackend.pause()
        assertTrue(views<TextView>(drafts2.window.decorView).none { it.isShown && it.text.contains("留到明天再写") })
        // Asking the draft store for drafts after null returns an empty list, so the draft is gone
        // from storage as well.
        assertEquals(0, DraftManager.sharedInstance().loadDraftAfterDraft(null).size)
    }
}

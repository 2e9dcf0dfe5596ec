package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.app.Activity
import android.widget.EditText
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.taltenia.GongMing.Beans.CMDManager
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class NewTextCardTest {

    /** "+" opens the editor; the first visit shows the writing guide, which is closed. */
    private fun openEditor(main: Activity): Activity {
        tap(main, R.id.yy_toolbar_rl_tab_plus)
        val editor = TestBackend.next()
        tap(editor, "知道了")
        return editor
    }

    @Test
    fun writingChoosingABookAndATemplatePostsTheCard() {
        val main = TestBackend.logInByPhone("13800003001")
        val editor = openEditor(main)
        await { editor.findViewById<EditText>(R.id.nt_edittext_content) }.setText("今天的风很轻")
        tap(editor, R.id.nt_setting_book)
        tap(editor, "新建文集")
        val newBook = TestBackend.next()
        TestBackend.enter(newBook, R.id.yy_nb_edittext, "我的文集", R.id.yy_nb_done)
        await { newBook.isFinishing.takeIf { it } }
        tap(editor, "我的文集")
        tap(editor, "下一步")
        tap(editor, "完成")
        await { editor.isFinishing.takeIf { it } }
        assertTrue(server.calls().toString(), server.calls().contains("newtextcard_np"))
    }

    @Test
    fun anEmptyTextIsNotPosted() {
        val main = TestBackend.logInByPhone("13800003002")
        val editor = openEditor(main)
        tap(editor, "下一步")
        await { TestBackend.lastToast()?.takeIf { it == "还未写下文字" } }
        assertTrue(server.calls().none { it.startsWith("newtextcard") })
    }

    @Test
    fun whenTheOperatorAsksForAnInviteCodeAWrongOneIsRefusedAndARightOnePasses() {
        server.setCmd("CMD_XC1", "1")
        server.addInviteCode("8642")
        val main = TestBackend.logInByPhone("13800003003")
        await { (CMDManager.getSharedInstance().integerValueForCMD("CMD_XC1", 0) == 1).takeIf { it } }
        tap(main, R.id.yy_toolbar_rl_tab_plus)
        val check = TestBackend.next()
        assertEquals(CheckInviteCodeActivity::class.java, check.javaClass)
        TestBackend.enter(check, R.id.yy_code_edittext, "1111", R.id.yy_code_done)
        await { TestBackend.lastToast()?.takeIf { it == "邀请码验证失败" } }
        assertFalse(check.isFinishing)
        TestBackend.enter(check, R.id.yy_code_edittext, "8642", R.id.yy_code_done)
        assertEquals(NewTextCardActivity::class.java, TestBackend.next().javaClass)
        assertTrue(check.isFinishing)
        assertEquals(2, server.calls().count { it == "checkcode" })
    }
}

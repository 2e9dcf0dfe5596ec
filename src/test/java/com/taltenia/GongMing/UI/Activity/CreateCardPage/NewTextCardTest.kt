/*
 * Exercises the new text card editor against the test server. It covers writing, choosing a book,
 * the template step with its layouts, fonts, colours and picture, preview, editing a posted card,
 * the empty-text guard and the invite-code gate. Three private helpers build on each other.
 * openEditor opens the editor and dismisses its guide. writeInANewBook adds text, then creates and
 * selects a new book through the book page. pickPicture answers the album request with a real
 * image file. Results are checked through recorded server calls, toasts and the lists that show
 * the posted card.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.test.platform.app.InstrumentationRegistry
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.Home.HomeFragment
import com.taltenia.GongMing.Beans.YanFontItem
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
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
import org.robolectric.annotation.GraphicsMode

@RunWith(AppRunner::class)
class NewTextCardTest {


    /** "+" opens the editor; the first visit shows the writing guide, which is closed. */
    private fun openEditor(main: Activity): Activity {
        tap(main, R.id.yy_toolbar_rl_tab_plus)
        val editor = TestBackend.next()
        tap(editor, "知道了")
        return editor
    }

    /** Taps [view] that asks the album for a picture (photos allowed); the album hands one back. */
    private fun pickPicture(activity: Activity, view: View) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        TestBackend.pause()
        view.performClick()
        // The album request is the activity the tap starts for a result. Its intent is needed to
        // send the answer back.
        val pick = await { shadowOf(activity).nextStartedActivityForResult }
        val picture = File(app.cacheDir, "album.jpg")
        // A 300×200 bitmap is written as a JPEG at quality 90, so the editor gets a real,
        // decodable file.
        picture.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result goes back with RESULT_OK and the file's Uri as its data, the shape of an
        // album's answer.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }

    /** Text, a new book, then the template step. */
    private fun writeInANewBook(main: Activity, text: String): Activity {
        val editor = openEditor(main)
        await { editor.findViewById<EditText>(R.id.nt_edittext_content) }.setText(text)
        tap(editor, R.id.nt_setting_book)
        tap(editor, "新建文集")
        val newBook = TestBackend.next()
        TestBackend.enter(newBook, R.id.yy_nb_edittext, "我的文集", R.id.yy_nb_done)
        // The book page must close before the new book's name can be tapped in the editor.
        TestBackend.closed(newBook)
        tap(editor, "我的文集")
        return editor
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's graphics: the picture is decoded from its file
    fun writingChoosingABookATemplateAFontAndAPicturePostsTheCard() {
        val main = TestBackend.logInByPhone("13800003001")
        val editor = writeInANewBook(main, "今天的风很轻")
        // The picture is picked through the editor's top picture view.
        pickPicture(editor, editor.findViewById(R.id.yy_nt_iv_top))
        tap(editor, "下一步")

        // the template step: the second layout, a free font; colours are for members only
        val styles = await { editor.findViewById<ViewGroup>(R.id.tpl_style_ll_wrap)?.takeIf { it.childCount > 1 } }
        TestBackend.pause()
        // The second layout, index 1, is chosen; the await has made sure more than one exists.
        styles.getChildAt(1).performClick()
        tap(editor, R.id.tpl_iv_font)
        val fonts = await { editor.findViewById<android.widget.GridView>(R.id.fontgrid_gridview)?.takeIf { it.childCount > 2 } }
        // The font is found by its nickname in the adapter rather than by a fixed position,
        // because the grid's order comes from its data.
        val hei = (0 until fonts.adapter.count).first { (fonts.adapter.getItem(it) as YanFontItem).nickname == "黑体" }
        TestBackend.pause()
        // A GridView has children only for its visible items, so the adapter index is shifted by
        // the first visible position. With 黑体 at index 5 and the grid starting at 0, child 5 is
        // clicked.
        fonts.getChildAt(hei - fonts.firstVisiblePosition).performClick()
        tap(editor, R.id.tpl_bg_button)
        val colours = await { editor.findViewById<android.widget.GridView>(R.id.color_panel_gridview)?.takeIf { it.childCount > 1 } }
        TestBackend.pause()
        // Colour index 1 brings up the members-only notice. Cancelling it lets the posting go on
        // with "完成".
        colours.getChildAt(1).performClick()
        await { shows(editor, "「卡片配色」为会员功能").takeIf { it } }
        tap(editor, "取消")
        tap(editor, "完成")
        TestBackend.closed(editor)

        // The whole call list is the assertion's message, so a failure shows what was sent.
        assertTrue(server.calls().toString(), server.calls().contains("newtextcard"))
        // the app shows my user center, which counts it in the book; my cards list it with its picture
        await { shows(main, "1 字句").takeIf { it } }
        tap(main, R.id.uc_tab_ziju)
        val mine = TestBackend.next() as FragmentActivity
        // The card is read from the list fragment's data source rather than from views.
        val card = await { mine.supportFragmentManager.fragments.filterIsInstance<TagTextCardListFragment>().firstOrNull()?.dataSource?.textCardList?.firstOrNull() }
        assertEquals("今天的风很轻", card.content)
        // The stored picture path must contain /pic/card, which is how the picked picture shows up
        // on the posted card.
        assertTrue(card.picpath!!.contains("/pic/card"))
        mine.onBackPressed()
        TestBackend.closed(mine)
        // the feed, pulled down, has it first
        tap(main, R.id.yy_toolbar_rl_tab_home)
        // The home fragment may sit inside another fragment, so both the activity's fragments and
        // their children are searched.
        val home = (main as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<HomeFragment>().first()
        // forceRefresh stands in for the pull-down. The new card must then be first in the feed's
        // data.
        home.forceRefresh()
        await { home.dataSource.textCardList.firstOrNull()?.takeIf { it.content == "今天的风很轻" } }
    }

    @Test
    fun previewOpensTheDetailInPreviewModeWithoutPosting() {
        val main = TestBackend.logInByPhone("13800003004")
        val editor = writeInANewBook(main, "先看一眼")
        tap(editor, "下一步")
        tap(editor, "预览")
        val preview = TestBackend.next()
        assertEquals(DetailTextCardActivity::class.java, preview.javaClass)
        tap(preview, R.id.yy_detail_close_btn)
        TestBackend.closed(preview)
        // Any call name starting with newtextcard is counted, so no form of posting went out.
        assertTrue(server.calls().none { it.startsWith("newtextcard") })
    }

    @Test
    fun editingMyCardChangesIt() {
        val main = TestBackend.logInByPhone("13800003005")
        val editor = writeInANewBook(main, "初稿")
        tap(editor, "下一步")
        tap(editor, "完成")
        TestBackend.closed(editor)

        // my book's page, the card's detail, its menu: edit
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        tap(main, "我的文集")
        val bookPage = TestBackend.next() as FragmentActivity
        val list = await { bookPage.supportFragmentManager.fragments.filterIsInstance<TagTextCardListFragment>().firstOrNull()?.takeIf { it.dataSource.textCardList.isNotEmpty() } }
        TestBackend.pause()
        // The card is opened through the fragment's own click handler rather than a view tap.
        list.onClickItem(list.dataSource.textCardList.first())
        val detail = TestBackend.next()
        tap(detail, R.id.detail_tabbar_more)
        tap(detail, "编辑")
        val edit = TestBackend.next()
        val content = await { edit.findViewById<EditText>(R.id.nt_edittext_content)?.takeIf { it.text.toString() == "初稿" } }
        content.setText("改稿")
        tap(edit, "下一步")
        tap(edit, "完成")
        await { TestBackend.lastToast()?.takeIf { it == "编辑成功" } }
        TestBackend.closed(edit)
        // Both the first post and the edit are sent as newtextcard_np, which gives the count of 2.
        assertEquals(2, server.calls().count { it == "newtextcard_np" })
    }

    @Test
    fun anEmptyTextIsNotPosted() {
        val main = TestBackend.logInByPhone("13800003002")
        val editor = openEditor(main)
        tap(editor, "下一步")
        // "下一步" is tapped without any text, and the guard answers with a toast instead of a call.
        await { TestBackend.lastToast()?.takeIf { it == "还未写下文字" } }
        assertTrue(server.calls().none { it.startsWith("newtextcard") })
    }

    @Test
    fun whenTheOperatorAsksForAnInviteCodeAWrongOneIsRefusedAndARightOnePasses() {
        // CMD_XC1 is set to 1 and a code is registered before login, so "+" leads to the
        // invite-code check first.
        server.setCmd("CMD_XC1", "1")
        server.addInviteCode("8642")
        val main = TestBackend.logInByPhone("13800003003")
        // The app must have read the command before "+" is tapped; CMDManager is polled until it
        // reports 1.
        await { (CMDManager.getSharedInstance().integerValueForCMD("CMD_XC1", 0) == 1).takeIf { it } }
        tap(main, R.id.yy_toolbar_rl_tab_plus)
        val check = TestBackend.next()
        assertEquals(CheckInviteCodeActivity::class.java, check.javaClass)
        TestBackend.enter(check, R.id.yy_code_edittext, "1111", R.id.yy_code_done)
        await { TestBackend.lastToast()?.takeIf { it == "邀请码验证失败" } }
        // A wrong code leaves the check page open for another try.
        assertFalse(check.isFinishing)
        TestBackend.enter(check, R.id.yy_code_edittext, "8642", R.id.yy_code_done)
        assertEquals(NewTextCardActivity::class.java, TestBackend.next().javaClass)
        assertTrue(check.isFinishing)
        // Each attempt, the wrong one and the right one, makes one checkcode call.
        assertEquals(2, server.calls().count { it == "checkcode" })
    }
}

/*
 * Walks through a user's books in the user center. newBook taps the trailing add tile, names the
 * book on the next page and waits for the name to appear. The first test then reorders, counts,
 * edits and deletes books. The second test checks that a long press released in place leaves
 * pull-to-refresh enabled. Reordering is driven through the ItemTouchHelper callback, reached by
 * reflection on private fields. Book state is read from AccountManager's book list, and requests
 * are read from server.calls().
 */
package com.taltenia.GongMing.UI.Activity.NewBook

import android.view.MotionEvent
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import com.taltenia.GongMing.UI.Activity.UserCenter.BookListAdapter
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class BookTest {



    /**
     * The books list is the visible RecyclerView whose adapter is a BookListAdapter. It is awaited
     * until the user center has laid it out.
     */
    private fun books(main: android.app.Activity) =
        await { TestBackend.views<RecyclerView>(main.window.decorView).firstOrNull { it.adapter is BookListAdapter && it.isShown } }

    /** The "+" tile after my books in my user center, a name, done. */
    private fun newBook(main: android.app.Activity, name: String) {
        val list = books(main)
        // The add tile sits at the last adapter position, after every book. The cast returns null
        // until that holder is laid out.
        val tile = await { list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1) as? BookListAdapter.BookViewHolder }
        TestBackend.pause()
        tile.layout!!.performClick()
        val page = TestBackend.next()
        // enter types the name and taps done. The page must close before the name is looked for on
        // the main screen.
        TestBackend.enter(page, R.id.yy_nb_edittext, name, R.id.yy_nb_done)
        TestBackend.closed(page)
        await { shows(main, name).takeIf { it } }
    }

    @Test
    fun aBookIsCreatedEditedViewedReorderedAndDeleted() {
        val main = TestBackend.logInByPhone("13800003201")
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        newBook(main, "春")
        newBook(main, "秋")
        assertEquals(2, server.calls().count { it == "newbook_np" })

        // dragging 秋 before 春 sends the new order
        val fragment = (main as FragmentActivity).supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<UserCenterFragment>().first()
        // touchHelper and mCallback are private fields. They are read by reflection so the drag
        // can be driven without touch events.
        val touch = UserCenterFragment::class.java.getDeclaredField("touchHelper").apply { isAccessible = true }.get(fragment) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(touch) as ItemTouchHelper.Callback
        val list = books(main)
        // Before the move, 春 is at position 0 and 秋 at position 1. Calling onMove with the second
        // holder as source and the first as target puts 秋 on top.
        val first = list.findViewHolderForAdapterPosition(0)!!
        val second = list.findViewHolderForAdapterPosition(1)!!
        callback.onMove(list, second, first)
        // Returning to idle ends the drag, and only after that is updatebooksorder awaited.
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE)
        await { server.calls().takeIf { it.contains("updatebooksorder") } }
        assertEquals(listOf("秋", "春"), AccountManager.getSharedInstance().booklist.map { it.bookname })

        // a card written into 春 and one outside it, from my other device; pulled down, my center counts 春's card
        val me = ServerData.phoneSession("13800003201")
        // originbookid places this card in 春, using the book id the app holds.
        ServerData.post(me, "春天的一句", "originbookid" to AccountManager.getSharedInstance().booklist.first { it.bookname == "春" }.bookid!!)
        ServerData.post(me, "留下的一句")
        // The refresh is started in code. Afterwards 春's cardcnt must reach 1, counting only the
        // card posted into it.
        fragment.mPtrFrameLayout!!.autoRefresh(true, 300)
        await { AccountManager.getSharedInstance().booklist.firstOrNull { it.bookname == "春" && it.cardcnt == 1 } }

        // the book's page lists its cards; its menu edits the name and deletes it, with its cards
        tap(main, "春")
        val bookPage = TestBackend.next()
        await { server.calls().takeIf { it.contains("gettextcardsinbook") } }
        tap(bookPage, R.id.rl_right_iv_wrapper)
        tap(bookPage, "编辑文集")
        val edit = TestBackend.next()
        TestBackend.enter(edit, R.id.yy_nb_edittext, "春天", R.id.yy_nb_done)
        TestBackend.closed(edit)
        tap(bookPage, R.id.rl_right_iv_wrapper)
        tap(bookPage, "删除文集")
        tap(bookPage, "确认删除(文集内所有卡片也将被删除)")
        // Confirming the delete closes the book page. The renamed book then leaves the list, and
        // only 秋 remains.
        TestBackend.closed(bookPage)
        assertTrue(server.calls().contains("deletebook"))
        assertEquals(listOf("秋"), AccountManager.getSharedInstance().booklist.map { it.bookname })
        tap(main, R.id.uc_tab_ziju)
        val mine = TestBackend.next() as FragmentActivity
        val cards = mine.supportFragmentManager.fragments.filterIsInstance<TagTextCardListFragment>().single()
        // Only the card written outside the book is left, so the card inside the book was deleted
        // along with it.
        await { cards.dataSource.textCardList.map { it.content }.takeIf { it == listOf("留下的一句") } }
    }

    @Test
    fun aBookLongPressedAndLetGoInPlaceLeavesPullToRefreshOn() {
        val main = TestBackend.logInByPhone("13800003202")
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        newBook(main, "冬")
        val fragment = (main as FragmentActivity).supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<UserCenterFragment>().first()
        val list = books(main)
        val book = list.findViewHolderForAdapterPosition(0) as BookListAdapter.BookViewHolder
        val time = android.os.SystemClock.uptimeMillis()
        // ACTION_DOWN followed by a long press turns pull-to-refresh off.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        book.layout!!.performLongClick()
        assertFalse(fragment.mPtrFrameLayout!!.isEnabled)
        // ACTION_UP at the same point 600 ms later, with no move in between, must turn it back on
        // and send no new order.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertTrue(fragment.mPtrFrameLayout!!.isEnabled)
        assertFalse(server.calls().contains("updatebooksorder"))
    }
}

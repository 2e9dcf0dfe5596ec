/*
 * Tests the search screen opened from the explore tab's right button. A word finds cards and
 * users, each list loads in pages of 20 with a load-more cell, and a blank word sends no search.
 * The my-card search in the user center stops an unpaid user at a prompt and starts no activity.
 * openSearch logs in and returns the search activity it opened; type fills the field and sends the
 * keyboard's search action. The data is made on the server first: 22 cards and 22 users match "星",
 * and one card and one user match "月亮".
 */
package com.taltenia.GongMing.UI.Activity.Search

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.UI.Activity.Find.ExploreFragment
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterFragment
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListAdapter
import com.taltenia.GongMing.UI.Component.TextCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Search from the explore tab (square search on by default), and my-card search (VIP only). */
@RunWith(AppRunner::class)
class SearchTest {

    @Test
    fun aWordFindsCardsAndUsersAndTheEndsLoadMore() {
        val writer = ServerData.mailUser("writer@example.com", "星星作者")
        (1..22).forEach { ServerData.post(writer.second, "看星星$it") }
        ServerData.post(writer.second, "看月亮")
        (1..21).forEach { server.addMailUser("fan$it@example.com", "pw", "星迷$it") }
        server.addMailUser("moon@example.com", "pw", "月亮迷")

        val search = openSearch()
        val cards = search.findViewById<RecyclerView>(R.id.search_card_list)
        // A lambda, so each call reads the adapter's current list and not a copy taken now.
        val users = { (search.findViewById<RecyclerView>(R.id.search_user_list).adapter as UserListAdapter).dataSource!!.userList }
        // an earlier search with one card and one user: its end leaves the next search free to load more
        type(search, "月亮")
        // One card plus the load-more cell.
        await { cards.adapter!!.itemCount.takeIf { it == 1 + 1 } }
        TestBackend.tap(search, R.id.search_tab_user)
        await { users().takeIf { it.size == 1 } }
        TestBackend.tap(search, R.id.search_tab_card)
        type(search, "星")
        await { cards.adapter!!.itemCount.takeIf { it == 20 + 1 } } // 20 cards and the load-more cell
        // Every card on screen starts with "看星星", so "看月亮" is not among the results.
        await { TestBackend.views<TextCardView>(cards).takeIf { v -> v.isNotEmpty() && v.all { it.textCard!!.content!!.startsWith("看星星") } } }
        cards.scrollToPosition(20)
        // tryCardLoadMore sits inside await, so it runs once the fragment is found, and also
        // returns that fragment as the non-null result.
        await { ServerData.fragments<YYSearchFragment>(search).first().also { it.tryCardLoadMore() } }
        // 20 + 2 cards plus the load-more cell.
        await { cards.adapter!!.itemCount.takeIf { it == 22 + 1 } }

        TestBackend.tap(search, R.id.search_tab_user)
        // The user tab loads only a first page of 20.
        await { users().takeIf { it.size == 20 } }
        assertTrue(users().all { it.username.startsWith("星") })
        // The fragment already exists here, so one direct call is enough.
        ServerData.fragments<YYSearchFragment>(search).first().tryUserLoadMore()
        await { users().takeIf { it.size == 22 } } // the writer and 21 fans
    }

    @Test
    fun anEmptyWordSearchesNothing() {
        val search = openSearch()
        // Only spaces, which the screen treats as no word.
        type(search, "   ")
        // Lets any request that was started go out before the call log is read.
        TestBackend.pause()
        assertFalse("search" in server.calls())
    }

    @Test
    fun searchingMyCardsAsksAnUnpaidUserToJoinVip() {
        val main = TestBackend.logInByPhone("13800011003")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_user_center)
        // Waits until this user center fragment's button is shown, then clicks it.
        val me = await { ServerData.fragments<UserCenterFragment>(main).firstOrNull { it.mIvRightWrapper2?.isShown == true } }
        TestBackend.pause()
        me.mIvRightWrapper2!!.performClick()
        // The prompt's text appears in place of the search screen.
        await { TestBackend.shows(main, "快速搜索").takeIf { it } }
        TestBackend.pause()
        // The click opened no screen and the server got no searchmycard call.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse("searchmycard" in server.calls())
    }

    private fun openSearch(): YYSearchActivity {
        val main = TestBackend.logInByPhone("13800011001")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        val explore = await { ServerData.fragments<ExploreFragment>(main).firstOrNull { it.mIvRightWrapper?.isShown == true } }
        TestBackend.pause()
        explore.mIvRightWrapper!!.performClick()
        // The cast fails the test if the click opened anything other than the search screen.
        return TestBackend.next() as YYSearchActivity
    }

    /** Types [word] and presses the keyboard's search key. */
    private fun type(search: YYSearchActivity, word: String) {
        val field = await { search.findViewById<EditText>(R.id.search_input_text) }
        field.setText(word)
        // Lets the new text settle before the search action reads it.
        TestBackend.pause()
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }
}

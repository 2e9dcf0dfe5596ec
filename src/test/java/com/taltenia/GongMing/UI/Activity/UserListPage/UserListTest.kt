/*
 * Tests the user lists in UserListActivity with their first page of 20, each through its real
 * entry point. My readers are reached from the fans count, where a long click on a row removes
 * that reader. My followings are reached from the follows count. The shield list is reached from
 * settings' 屏蔽管理, where a user is unshielded. Twenty-one users are made for the first two tests,
 * so scrolling to the end must load one more. Every change is checked both in the fragment's list
 * and in the server's list.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.ServerData.mailSession
import com.taltenia.GongMing.UI.Activity.ServerData.phoneSession
import com.taltenia.GongMing.UI.Activity.ServerData.postForm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** My readers (读者) with removing one, my followings (订阅), the shield list from settings; load-more on each. */
@RunWith(AppRunner::class)
class UserListTest {

    @Test
    fun readersListLoadsMoreAndRemovesAReader() {
        val main = TestBackend.logInByPhone("13800008888")
        val me = phoneSession("13800008888")
        val myUid = AccountManager.getSharedInstance().user.uid
        // 21 readers: a page of 20, then one more
        (1..21).forEach { n -> mailSession("r$n@example.com", "pw", "读者$n").let { postForm("follow", it, "fid" to myUid) } }
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        // Waiting for "21" here makes sure every follow is counted before the list opens.
        await { main.findViewById<TextView>(R.id.yy_uc_tv_reader_number).text.toString().takeIf { it == "21" } }
        tap(main, R.id.yy_uc_ll_fans)
        val list = TestBackend.next() as UserListActivity
        val fragment = list.supportFragmentManager.fragments.filterIsInstance<UserListFragment>().single()
        // The first page stops at 20 of the 21, so reaching 21 proves the load-more worked.
        await { fragment.dataSource!!.userList.size.takeIf { it == 20 } }
        scrollToEnd(fragment)
        await { fragment.dataSource!!.userList.size.takeIf { it == 21 } }

        val first = fragment.dataSource!!.userList.first()
        // Scrolls back to the top, since row 0 has no view holder while it is off screen after the
        // scroll to the end.
        fragment.recyclerView!!.scrollToPosition(0)
        val row = await { fragment.recyclerView!!.findViewHolderForAdapterPosition(0)?.itemView }
        row.performLongClick()
        // the popup's one entry, "移除该粉丝"
        fragment.popupWindow!!.performItemClick(0)
        await { "removefollower".takeIf { it in server.calls() } }
        // The removed reader must leave the fragment's own list as well as the server's.
        await { fragment.dataSource!!.userList.takeIf { first !in it } }
        // 21 followers minus the removed one leaves 20 on the server.
        assertEquals(20, names(postForm("getfollowers", me)).size)
        assertEquals(false, first.username in names(postForm("getfollowers", me)))
    }

    @Test
    fun followingsListShowsWhomIFollowAndLoadsMore() {
        val main = TestBackend.logInByPhone("13800009999")
        val me = phoneSession("13800009999")
        (1..21).forEach { n -> postForm("follow", me, "fid" to server.addMailUser("w$n@example.com", "pw", "作者$n")) }
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        await { main.findViewById<TextView>(R.id.yy_uc_tv_subscribe_number).text.toString().takeIf { it == "21" } }
        tap(main, R.id.yy_uc_ll_follows)
        val list = TestBackend.next() as UserListActivity
        val fragment = list.supportFragmentManager.fragments.filterIsInstance<UserListFragment>().single()
        await { fragment.dataSource!!.userList.size.takeIf { it == 20 } }
        assertEquals("订阅", fragment.getTitleContent())
        scrollToEnd(fragment)
        await { fragment.dataSource!!.userList.size.takeIf { it == 21 } }
        // The sets are compared, so the order of the rows does not matter, but all 21 names must
        // be present.
        assertEquals((1..21).map { "作者$it" }.toSet(), fragment.dataSource!!.userList.map { it.username }.toSet())
    }

    @Test
    fun shieldListFromSettingsUnshieldsAUser() {
        val main = TestBackend.logInByPhone("13800001212")
        val me = phoneSession("13800001212")
        // Shields the user through the server before the UI opens, with type "1" and cancel "0".
        postForm("shielduser", me, "uid" to server.addMailUser("s@example.com", "pw", "被屏蔽的人"), "type" to "1", "cancel" to "0")
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        tap(main, R.id.rl_right_iv_wrapper)
        val settings = TestBackend.next()
        tap(settings, "屏蔽管理")
        val list = TestBackend.next() as UserListActivity
        tap(list, "被屏蔽的人")
        // Tapping a row offers this confirm entry, named after the user.
        tap(list, "取消屏蔽「被屏蔽的人」")
        val fragment = list.supportFragmentManager.fragments.filterIsInstance<UserListFragment>().single()
        await { fragment.dataSource!!.userList.takeIf { it.isEmpty() } }
        // Waits for the name to leave the screen, not just the data list.
        await { (!shows(list, "被屏蔽的人")).takeIf { it } }
        assertEquals(emptyList<String>(), names(postForm("getmyshielduser", me)))
    }

    /** As a finger scrolling the list to its end: the last row shows and the scroll settles. */
    private fun scrollToEnd(fragment: UserListFragment) {
        // Pauses first, then smooth-scrolls to the last adapter position; the list's own scroll
        // handling is what asks for the next page.
        val recycler = fragment.recyclerView!!
        TestBackend.pause()
        recycler.smoothScrollToPosition(recycler.adapter!!.itemCount - 1)
    }

    /**
     * userlist is read as a list of maps, an unchecked cast, and each entry's username is taken.
     */
    @Suppress("UNCHECKED_CAST")
    private fun names(list: Map<String, Any?>) = (list["userlist"] as List<Map<String, Any?>>).map { it["username"] }
}

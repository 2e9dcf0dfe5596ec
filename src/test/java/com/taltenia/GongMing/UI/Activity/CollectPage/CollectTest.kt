/*
 * Checks collecting from start to finish. Direct server calls create an author account with one
 * card and give the phone user a book. The phone user then collects the author's card from the
 * find tab into that book through the collect page. Success is read from the toast, the recorded
 * "collectcard" call and the collect page closing. The book's own list must then show a card
 * signed with the author's name.
 */
package com.taltenia.GongMing.UI.Activity.CollectPage

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.shows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.taltenia.GongMing.UI.Activity.ServerData.call as post
import com.taltenia.GongMing.UI.Activity.ServerData.phoneSession as sessionOf

/** The collect button puts another user's card into one of my books (collectcard). */
@RunWith(AppRunner::class)
class CollectTest {

    @Test
    fun aCardCollectedIntoMyBookStandsInThatBooksList() {
        TestBackend.server.addMailUser("author@mail.test", "pw", "作者")
        val author = post("yiyanlogin", mapOf("ac" to "author@mail.test", "p" to "pw")).second
        post("newtextcard", mapOf("content" to "别人的一句话"), author)

        val main = TestBackend.logInByPhone("13800007777")
        post("newbook", mapOf("bookname" to "我的文集"), sessionOf("13800007777"))
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_user_center)
        // The user center is opened and waited on until it shows the new book, so the book made
        // through a direct call is on screen before collecting starts.
        await { shows(main, "我的文集").takeIf { it } }

        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        TestBackend.tap(main, R.id.shortBottomView_Collect)
        val collect = TestBackend.next()
        assertTrue(collect is CollectActivity)
        TestBackend.tap(collect, "我的文集")
        TestBackend.tap(collect, "收藏到「我的文集」")
        await { TestBackend.lastToast()?.takeIf { it == "已收藏" } }
        assertTrue(TestBackend.server.calls().contains("collectcard"))
        await { collect.isFinishing.takeIf { it } }

        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_user_center)
        TestBackend.tap(main, "我的文集")
        val book = TestBackend.next()
        // Only a user-name view that is shown and carries the author's name counts, so the
        // collected card must be visible in the book, not just built.
        await { TestBackend.views<TextView>(book.window.decorView).firstOrNull { it.id == R.id.vshortcard_username && it.isShown && it.text.toString() == "作者" } }
    }
}

/*
 * Reports the author of a card found on the explore tab, starting from their user center. Server
 * calls are made through ServerData.call, imported as post, whose result's second part is used as
 * the author's session. The author is made, logs in and posts a card. The phone user then opens
 * that card, then the author's center, and reports with a reason; the test waits for both the
 * thanks toast and the contentreport call.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.view.View
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.taltenia.GongMing.UI.Activity.ServerData.call as post

/** Reporting a card's author from their user center (contentreport). */
@RunWith(AppRunner::class)
class ReportUserTest {

    @Test
    fun theAuthorOfACardIsReportedFromTheirUserCenter() {
        TestBackend.server.addMailUser("author@mail.test", "pw", "作者")
        // The log-in's session, the second part of the result, is what lets newtextcard post as
        // the author.
        val author = post("yiyanlogin", mapOf("ac" to "author@mail.test", "p" to "pw")).second
        post("newtextcard", mapOf("content" to "别人的一句话"), author)
        val main = TestBackend.logInByPhone("13800004321")
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_find)
        // Waits for a card view that is actually shown, then clicks it after a pause.
        val card = await { TestBackend.views<View>(main.window.decorView).firstOrNull { it.id == R.id.shortTextCardView_CardView && it.isShown } }
        TestBackend.pause()
        card.performClick()
        val detail = TestBackend.next()
        TestBackend.tap(detail, R.id.detail_top_bar_author)
        val center = TestBackend.next()
        assertTrue(center is UserCenterActivity)
        TestBackend.tap(center, R.id.rl_right_iv_wrapper)
        TestBackend.tap(center, "举报")
        TestBackend.tap(center, "垃圾广告")
        await { TestBackend.lastToast()?.takeIf { it.startsWith("感谢反馈") } }
        await { TestBackend.server.calls().takeIf { it.contains("contentreport") } }
    }
}

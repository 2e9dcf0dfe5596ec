package com.taltenia.GongMing.UI.Activity.UserCenter

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListFragment
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.Utils.UIUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** J23, my user center (tab 3): profile and books, my cards, my likes and comments, night mode. */
@RunWith(AppRunner::class)
class MyUserCenterTest {

    @Test
    fun myCenterShowsProfileBooksCardsLikesAndComments() {
        val main = TestBackend.logInByPhone("13800003333")
        // data made through the server's own endpoints: my book, card, like and comment; a reader who follows me
        val me = phoneSession("13800003333")
        val reader = mailSession("reader@example.com", "pw", "读者甲")
        val book = post("newbook", me, "bookname" to "我的文集")["bookid"] as String
        post("newtextcard_np", me, "content" to "我写下的一句", "originbookid" to book, "type" to "yyh_0_1_3_0")
        val theirs = post("newtextcard_np", reader, "content" to "读者写的一句", "type" to "yyh_0_1_3_0")["textcardid"] as String
        post("newlike", me, "cardid" to theirs)
        post("newcomment", me, "cardid" to theirs, "content" to "我的一条评论")
        post("follow", reader, "fid" to AccountManager.getSharedInstance().user.uid)

        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        await { shows(main, "我的文集").takeIf { it } }
        await { main.findViewById<TextView>(R.id.yy_uc_tv_reader_number).text.toString().takeIf { it == "1" } }
        assertEquals("文集 1", main.findViewById<TextView>(R.id.yy_uc_tv_collection).text.toString())
        assertEquals("字句 1", main.findViewById<TextView>(R.id.yy_uc_tv_words).text.toString())
        // the server gives no banner: none shows
        assertEquals(View.GONE, main.findViewById<View>(R.id.uc_banner).visibility)

        tap(main, R.id.uc_tab_ziju)
        val cards = TestBackend.next() as androidx.appcompat.app.AppCompatActivity
        val list = cards.supportFragmentManager.fragments.filterIsInstance<TagTextCardListFragment>().single()
        await { list.dataSource.textCardList.map { it.content }.takeIf { it == listOf("我写下的一句") } }
        assertEquals(true, "gettextcardbyuser" in server.calls())

        tap(main, R.id.yy_uc_i_agree)
        val likes = TestBackend.next()
        await { shows(likes, "读者写的一句").takeIf { it } }
        tap(likes, "评论")
        await { shows(likes, "我的一条评论").takeIf { it } }
    }

    @Test
    fun nightModeIsForMembersAndAnUnpaidUserIsBackInDayAfterTheOffer() {
        val main = TestBackend.logInByPhone("13800004444")
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        await { main.findViewById<View>(R.id.yy_uc_scrollview)?.takeIf { it.isShown } }
        tapShown(main, R.id.rl_right_iv_wrapper3)
        // the colours turn to night while the members' offer shows
        await { shows(main, "了解会员").takeIf { it } }
        assertEquals(true, YanNightModeManager.isNight())
        assertEquals(UIUtils.getNightColor(R.color.basicWhite), backgroundOf(main))
        tap(main, "取消")
        assertFalse(YanNightModeManager.isNight())
        assertEquals(UIUtils.getDayColor(R.color.basicWhite), backgroundOf(main))
    }

    private fun backgroundOf(main: android.app.Activity): Int? {
        var v: View? = main.findViewById(R.id.yy_uc_scrollview)
        while (v != null && v.background !is ColorDrawable) v = v.parent as? View
        return (v?.background as? ColorDrawable)?.color
    }

    /** Taps the shown one of the views [id] (each tab's page has its own title bar). */
    private fun tapShown(activity: android.app.Activity, id: Int) {
        val view = await { TestBackend.allViews(activity.window.decorView).firstOrNull { it.id == id && it.isShown } }
        TestBackend.pause()
        view.performClick()
    }

    // ---- a second user and my own session, through the server's endpoints

    private fun mailSession(mail: String, password: String, name: String): String {
        server.addMailUser(mail, password, name)
        return session("yiyanlogin", "ac" to mail, "p" to password)
    }

    private fun phoneSession(phone: String): String {
        post("sendsmsverifycode", null, "pn" to phone)
        post("checksmsverifycode", null, "pn" to phone, "code" to server.smsCode(phone))
        return session("yiyanphonelogin", "pn" to phone)
    }

    private fun session(endpoint: String, vararg params: Pair<String, String>): String {
        val conn = request(endpoint, null, params)
        val cookie = conn.headerFields.entries.first { it.key.equals("Set-Cookie", true) }.value.first { it.startsWith("JSESSIONID=") }
        conn.inputStream.close()
        return cookie.substringBefore(';')
    }

    private fun post(endpoint: String, cookie: String?, vararg params: Pair<String, String>): Map<String, Any?> {
        val conn = request(endpoint, cookie, params)
        @Suppress("UNCHECKED_CAST")
        return Gson().fromJson(conn.inputStream.reader().readText(), Map::class.java) as Map<String, Any?>
    }

    private fun request(endpoint: String, cookie: String?, params: Array<out Pair<String, String>>): HttpURLConnection {
        val conn = URL(server.baseUrl() + "bramenix/" + endpoint).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        cookie?.let { conn.setRequestProperty("Cookie", it) }
        conn.outputStream.use { out ->
            out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        assertEquals(200, conn.responseCode)
        return conn
    }
}

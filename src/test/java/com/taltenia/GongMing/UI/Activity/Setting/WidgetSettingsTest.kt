/*
 * Drives the widget settings screen through the UI and checks what it stores, since the widgets
 * read these values rather than the screen's views. The first test covers the auto widget: it
 * picks a background pattern in the choose panel and slides the text-size bar. It then checks the
 * theme, colour pattern, alpha and text size saved in MMKV. The other two tests cover the custom
 * widget's book source, read back through YYWidgetCustomConfigStore. One sets up a mail user who
 * owns a book, made over plain HTTP before the app logs in; the other uses a user with no books.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.Setting.Widget.YYWidgetBgChoosePanel
import com.taltenia.GongMing.Utils.MMKVUtils
import com.taltenia.GongMing.widget.Widget_Custom.YYWidgetCustomConfig
import com.taltenia.GongMing.widget.Widget_Custom.YYWidgetCustomConfigStore
import com.taltenia.GongMing.widget.YanWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

/** The widget settings save the auto and custom widgets' options where the widgets read them. */
@RunWith(AppRunner::class)
class WidgetSettingsTest {

    /**
     * A getter, not a stored value, so each use asks Robolectric for the current application; both
     * MMKV and the config store are opened with it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theAutoWidgetsColourAndTextSizeAreSaved() {
        val widget = openWidgetSettings("13800003301")
        tap(widget, R.id.widgetset_bgmenu)
        val panel = await { TestBackend.views<YYWidgetBgChoosePanel>(widget.window.decorView).firstOrNull() }
        // Waiting until the grid has more than one child is what makes getChildAt(1) below
        // non-null; a grid still filling with one child would fail with a null instead of a real
        // check.
        val grid = await { TestBackend.views<GridView>(panel).firstOrNull()?.takeIf { it.childCount > 1 } }
        TestBackend.pause()
        grid.getChildAt(1).performClick() // the white pattern

        val kv = MMKVUtils.getInstance(app)
        // Each decode uses a default (-1 or "") that no assertion expects, so a key that was never
        // written fails the test instead of matching by chance.
        assertEquals(YanWidgetProvider.theme_Pure, kv.decodeInt(YanWidgetProvider.SPKEY_THEMETYPE, -1))
        assertEquals("#ffffff,#ffffff", kv.decodeString(YanWidgetProvider.SPKEY_WIDGET_COLOR_PATTERN, ""))
        assertEquals(30, kv.decodeInt(YanWidgetProvider.SPKEY_WIDBGALPHA, -1))

        val textSize = widget.findViewById<SeekBar>(R.id.widgetset_textsize_bar)
        slideToEnd(textSize)
        // Dragging to the far end must store the bar's own max, whatever that max is set to.
        assertEquals(textSize.max, kv.decodeInt(YanWidgetProvider.SPKEY_WIDTEXTSIZE, -1))
    }

    @Test
    fun theCustomWidgetTakesItsCardsFromAChosenBook() {
        // The book is created on the server before any log-in, and the same mail address is then
        // used in the app, so the app's account owns the book.
        val bookid = makeBook("reader@mail.test", "窗边摘抄")
        val settings = SettingsHubTest.openSettings(logInByMail("reader@mail.test"))
        tap(settings, R.id.st_item_widget)
        val widget = TestBackend.next()
        val tab = await { TestBackend.views<TextView>(widget.window.decorView).firstOrNull { it.text.toString().trim() == "自定义型小部件" && it.isShown } }
        tap(widget, tab.text.toString())
        tap(widget, R.id.widgetset_custom_source)
        tap(widget, "我的文集")
        // The source type is read back right after the tap, so choosing the source must save at
        // once, before any book is picked.
        assertEquals(YYWidgetCustomConfig.SourceType_Book, YYWidgetCustomConfigStore.load(app).sourceType)
        tap(widget, R.id.widgetset_custom_book)
        tap(widget, "窗边摘抄")
        val config = YYWidgetCustomConfigStore.load(app)
        assertEquals(bookid, config.bookId)
        assertEquals("窗边摘抄", config.bookName)
    }

    @Test
    fun withoutBooksTheBookChoiceSaysSo() {
        // A fresh phone user owns no books, so picking a book can only end in the toast and bookId
        // must stay null.
        val widget = openWidgetSettings("13800003303")
        val tab = await { TestBackend.views<TextView>(widget.window.decorView).firstOrNull { it.text.toString().trim() == "自定义型小部件" && it.isShown } }
        tap(widget, tab.text.toString())
        tap(widget, R.id.widgetset_custom_source)
        tap(widget, "我的文集")
        tap(widget, R.id.widgetset_custom_book)
        await { TestBackend.lastToast()?.takeIf { it == "你还没有可选的文集" } }
        assertEquals(null, YYWidgetCustomConfigStore.load(app).bookId)
    }

    /**
     * Logs in by phone, opens the settings hub through SettingsHubTest, taps the widget item and
     * returns the activity that tap opened.
     */
    private fun openWidgetSettings(phone: String): Activity {
        val settings = SettingsHubTest.openSettings(TestBackend.logInByPhone(phone))
        tap(settings, R.id.st_item_widget)
        return TestBackend.next()
    }

    /** A finger from the bar's left to its right end. */
    private fun slideToEnd(bar: View) {
        // Waits for layout, because before it the width is 0 and every x below would collapse to
        // the same point.
        await { bar.takeIf { it.width > 0 } }
        TestBackend.pause()
        val y = bar.height / 2f
        val now = SystemClock.uptimeMillis()
        // All four events share one downTime and are 30 ms apart, so they form a single gesture:
        // down just inside the left padding, moves at the middle and at width - 1, then up at
        // width - 1.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.paddingLeft + 1f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, bar.width / 2f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, bar.width - 1f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, bar.width - 1f, y, 0))
    }

    /** A mail user with a book, made on the server beforehand (its log-in, then newbook). */
    private fun makeBook(mail: String, name: String): String {
        // The password must match the "secret1" that logInByMail types later.
        server.addMailUser(mail, "secret1", "读者")
        val login = URL(server.baseUrl() + "bramenix/yiyanlogin").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        login.doOutput = true
        login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        login.outputStream.use { it.write("ac=$mail&p=secret1".toByteArray()) }
        // Keeps only the cookie's name=value part, before the first ";", which is then sent back
        // as the Cookie header on newbook.
        val cookie = login.getHeaderField("Set-Cookie").substringBefore(";")
        login.inputStream.close()
        // The Chinese book name is URL-encoded as UTF-8 so it survives the form-encoded body.
        val book = post("newbook", "bookname=" + java.net.URLEncoder.encode(name, "UTF-8"), cookie)
        // Pulls the bookid string out of the JSON text with a regex. For example, a reply of
        // {"bookid":"42",...} gives "42". The !! fails the test if the reply has no bookid.
        return Regex("\"bookid\":\"([^\"]*)\"").find(book)!!.groupValues[1]
    }

    /** The launch screen's other log-in way by mail. */
    private fun logInByMail(mail: String): Activity {
        // Terms are agreed twice, first on the launch screen and again after choosing the other
        // log-in ways. Then the mail option is chosen, the password is filled and enter types the
        // account and presses log-in.
        val launch = TestBackend.launch()
        tap(launch, "同意并继续")
        tap(launch, "其他登录方式")
        tap(launch, "同意并继续")
        tap(launch, "邮箱登录")
        await { launch.findViewById<android.widget.EditText>(R.id.et_login_password)?.takeIf { it.isShown } }.setText("secret1")
        TestBackend.enter(launch, R.id.et_login_account, mail, R.id.btn_login_login)
        return TestBackend.next()
    }

    /**
     * Posts a form body to a bramenix endpoint, adding the Cookie header only when one is given,
     * and returns the response body as text.
     */
    private fun post(endpoint: String, body: String, cookie: String?): String {
        val c = URL(server.baseUrl() + "bramenix/" + endpoint).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        cookie?.let { c.setRequestProperty("Cookie", it) }
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }
}

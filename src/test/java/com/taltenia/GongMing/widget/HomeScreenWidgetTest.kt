package com.taltenia.GongMing.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.UI.Activity.ServerData
import com.taltenia.GongMing.UI.Activity.Setting.YYWidgetSettingActivity
import com.taltenia.GongMing.UI.Activity.Setting.YYWidgetSettingFragment
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Activity.YYMainActivity
import com.taltenia.GongMing.share.ColorPatternGridAdapter
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The three home-screen widgets as the launcher hosts them: update broadcasts, their views, their taps. */
@RunWith(AppRunner::class)
class HomeScreenWidgetTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val host get() = shadowOf(AppWidgetManager.getInstance(app))
    private val loginText = "请先在App内登录再使用窗口小部件"
    private val vipText = "窗口小部件为会员功能。成为会员后，还可使用更多高级功能。点击查看->"

    /** The launcher places one widget of each provider (the host binds it and asks for its views). */
    private fun placeWidgets(): Map<Class<out AppWidgetProvider>, Int> = mapOf(
        YanWidgetProvider::class.java to host.createWidget(YanWidgetProvider::class.java, R.layout.ui_today_widget),
        Yan43WidgetProvider::class.java to host.createWidget(Yan43WidgetProvider::class.java, R.layout.ui_today_widget),
        YanWidgetProvider_Custom::class.java to host.createWidget(YanWidgetProvider_Custom::class.java, R.layout.ui_today_widget_custom))

    /** As the host does on its update period: APPWIDGET_UPDATE to the provider with the ids it holds. */
    private fun hostUpdate(provider: Class<out AppWidgetProvider>, id: Int) {
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(app, provider))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    }

    private fun text(id: Int, view: Int): String = host.getViewFor(id).findViewById<TextView>(view).text.toString()

    /** A finger on the widget's view [view]: the host sends the view's pending intent; returns the activity it starts. */
    private fun tapWidget(id: Int, view: Int): Intent {
        host.getViewFor(id).findViewById<View>(view).performClick()
        return await { shadowOf(app).nextStartedActivity }
    }

    @Test
    fun aSignedInUserWithoutVipIsOfferedMembershipAndTheWidgetsFetchNoCard() {
        val widgets = placeWidgets()
        val main = TestBackend.logInByPhone("13800003703")
        // the launch screen refreshes every placed widget once the account is known
        for (id in widgets.values) await { text(id, R.id.yy_today_content).takeIf { it == vipText } }
        widgets.forEach { (provider, id) -> hostUpdate(provider, id) }
        widgets.values.forEach { id ->
            await { text(id, R.id.yy_today_content).takeIf { it == vipText } }
            assertEquals("", text(id, R.id.yy_today_from))
        }

        // refresh on the widget opens the VIP page, which checks the account and stays unpaid
        TestBackend.pause()
        val vipIntent = tapWidget(widgets.getValue(YanWidgetProvider::class.java), R.id.yy_today_refresh)
        assertEquals(VipCenterActivity::class.java.name, vipIntent.component!!.className)
        assertEquals(1, vipIntent.getIntExtra("today_widget", 0))
        assertTrue(vipIntent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val vip = TestBackend.open(vipIntent)
        assertFalse(vip.isFinishing)
        await { "getvipproduct".takeIf { it in TestBackend.server.calls() } }

        // the 4x3 widget's text opens the VIP page too; the custom widget's opens its settings
        assertEquals(VipCenterActivity::class.java.name,
            tapWidget(widgets.getValue(Yan43WidgetProvider::class.java), R.id.yy_today_content).component!!.className)
        val settings = tapWidget(widgets.getValue(YanWidgetProvider_Custom::class.java), R.id.yy_today_content)
        assertEquals(YYWidgetSettingActivity::class.java.name, settings.component!!.className)
        assertEquals(YanWidgetType_Custom, settings.getIntExtra("today_widget_set", -1))

        // the theme button opens the widget settings page; a colour chosen there is what the widget draws
        val widget = widgets.getValue(YanWidgetProvider::class.java)
        val settingsPage = TestBackend.open(tapWidget(widget, R.id.yy_today_theme))
        TestBackend.tap(settingsPage, R.id.widgetset_bgmenu)
        val grid = await { TestBackend.views<GridView>(settingsPage.window.decorView).firstOrNull { it.id == R.id.color_panel_gridview && it.childCount > 0 } }
        val patterns = (grid.adapter as ColorPatternGridAdapter).patternList.map { it.colorStr!! }
        // a pattern whose text colour ("background,text") is not the widget's default white
        val chosen = patterns.indexOfFirst { Color.parseColor(it.split(",").last().trim()) != Color.WHITE }
        val textColor = Color.parseColor(patterns[chosen].split(",").last().trim())
        TestBackend.pause()
        grid.getChildAt(chosen).performClick()
        await { host.getViewFor(widget).findViewById<TextView>(R.id.yy_today_content).currentTextColor.takeIf { it == textColor } }
        assertEquals(vipText, text(widget, R.id.yy_today_content))

        assertFalse("gettodaycard" in TestBackend.server.calls())
        assertFalse("getwidgetbookcard" in TestBackend.server.calls())
        assertTrue(main.window != null)
    }

    @Test
    fun aSignedOutUserIsAskedToSignInAndTheTapOpensTheLaunchScreen() {
        TestBackend.launch()
        val widgets = placeWidgets()
        widgets.forEach { (provider, id) -> hostUpdate(provider, id) }
        for (id in widgets.values) await { text(id, R.id.yy_today_content).takeIf { it == loginText } }
        widgets.forEach { (_, id) ->
            val login = tapWidget(id, R.id.yy_today_content)
            assertEquals(YYLaunchScreenActivity::class.java.name, login.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK,
                login.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        assertFalse("gettodaycard" in TestBackend.server.calls())
    }

    @Test
    fun aTapWithTheAppClosedGoesThroughTheStartToTheVipPageOrTheWidgetSettings() {
        val widgets = placeWidgets()
        val main = TestBackend.logInByPhone("13800003704")
        val id = widgets.getValue(YanWidgetProvider::class.java)
        await { text(id, R.id.yy_today_content).takeIf { it == vipText } }
        // the user leaves the app; later a tap on the widget's text
        main.finish()
        TestBackend.pause()
        val tapped = tapWidget(id, R.id.yy_today_content)
        assertTrue(TestBackend.open(tapped).isFinishing)
        // the VIP page hands over to the start, and the main screen's resume opens it
        assertTrue(TestBackend.next() is YYLaunchScreenActivity)
        val main2 = TestBackend.next()
        assertTrue(main2 is YYMainActivity)
        val vip = TestBackend.next()
        assertEquals(VipCenterActivity::class.java, vip.javaClass)
        assertFalse(vip.isFinishing)

        // left again, a tap on the custom widget goes the same way to the widget settings, on the custom tab
        vip.finish()
        main2.finish()
        TestBackend.pause()
        assertTrue(TestBackend.open(tapWidget(widgets.getValue(YanWidgetProvider_Custom::class.java), R.id.yy_today_content)).isFinishing)
        assertTrue(TestBackend.next() is YYLaunchScreenActivity)
        assertTrue(TestBackend.next() is YYMainActivity)
        val settings = TestBackend.next()
        assertEquals(1, await { ServerData.fragments<YYWidgetSettingFragment>(settings).firstOrNull()?.viewPager }.currentItem)
    }
}

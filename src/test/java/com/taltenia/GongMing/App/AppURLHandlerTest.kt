/*
 * Each test sets the server to announce an alert whose right button holds a link, then logs in by
 * phone. It taps that button and checks the Intent the app starts. Robolectric only records
 * started activities without opening them, so follow can read the resulting Intent directly.
 */
package com.taltenia.GongMing.App

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's own links, here behind the operator's alert button: yiyanvip:// opens the VIP page, store:// the market, taobao links the Taobao app when it is there. */
@RunWith(AppRunner::class)
class AppURLHandlerTest {

    @Test
    fun aVipLinkOpensTheVipPage() {
        assertEquals(VipCenterActivity::class.java.name, follow("yiyanvip://open", "13800004001").component!!.className)
    }

    @Test
    fun aStoreLinkOpensTheMarketPageOfThePackage() {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.reader"))
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(market,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.market"; name = "Market" } })
        val intent = follow("store://com.example.reader", "13800004002")
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.example.reader", intent.dataString)
    }

    @Test
    fun aTaobaoLinkOpensTheTaobaoAppWhenInstalled() {
        // With a package named com.taobao.taobao installed, the app sees Taobao as present.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.taobao.taobao" })
        val intent = follow("https://item.taobao.com/item.htm?id=42", "13800004003")
        assertEquals("com.taobao.taobao", intent.`package`)
        assertEquals("taobao://item.taobao.com/item.htm?id=42", intent.dataString)
    }

    @Test
    fun withoutTaobaoTheLinkOpensAsAWebPage() {
        // With no such package installed, the same kind of link goes to the in-app web page.
        val intent = follow("https://item.taobao.com/item.htm?id=43", "13800004004")
        assertEquals(YYWebPageActivity::class.java.name, intent.component!!.className)
    }

    /** The operator's alert on the main screen, its right button holding [url]; the intent the app starts. */
    private fun follow(url: String, phone: String): Intent {
        // The alert is set before log-in so that it appears while the main screen starts.
        server.announce("看看这个", "取消", "打开", url)
        val main = TestBackend.logInByPhone(phone)
        await { shows(main, "看看这个").takeIf { it } }
        // Each call takes one recorded start off the queue. Emptying the queue here means the
        // await below sees only the start caused by the tap.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit // the start's own pages
        tap(main, "打开")
        return await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    }
}

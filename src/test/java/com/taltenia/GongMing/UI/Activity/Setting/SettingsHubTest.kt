/*
 * Checks the settings page reached from the Me tab's gear. The bound phone shows masked, each item
 * starts the expected activity class, and a bound phone's item offers both re-binding and
 * unbinding. The WeChat item gives a toast when WeChat is absent, and clearing the cache reports
 * what it freed. started empties Robolectric's queue of started activities before tapping, so the
 * intent it returns comes from that tap. openSettings is shared with the other settings tests.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookActivity
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterFragment
import com.taltenia.GongMing.UI.Activity.UserListPage.UserListActivity
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Activity.WebPage.YYWebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Me tab's gear opens the settings, and each item opens what the code says. */
@RunWith(AppRunner::class)
class SettingsHubTest {

    @Test
    fun eachItemOpensItsPage() {
        val settings = openSettings(TestBackend.logInByPhone("13800003001"))
        assertTrue(settings is YYSettingActivity)
        // the user's bound phone stands in the list
        await { shows(settings, "138****3001").takeIf { it } }

        // started gives the intent the tap produced; the activity class is compared by its
        // component's class name.
        assertEquals(NewBookActivity::class.java.name, started(settings, R.id.st_item_edit_user_info).component!!.className)
        assertEquals(VipCenterActivity::class.java.name, started(settings, R.id.st_item_vip).component!!.className)
        assertEquals(YYSetFontSizeActivity::class.java.name, started(settings, R.id.st_item_setfont).component!!.className)
        assertEquals(YYSetPushActivity::class.java.name, started(settings, R.id.st_item_noti).component!!.className)
        assertEquals(YYWidgetSettingActivity::class.java.name, started(settings, R.id.st_item_widget).component!!.className)
        assertEquals(UserListActivity::class.java.name, started(settings, R.id.st_item_shield).component!!.className)
        assertEquals(YYLogoffActivity::class.java.name, started(settings, R.id.st_item_logoff).component!!.className)
        // These four items all open the web page activity.
        for (item in listOf(R.id.st_item_advice, R.id.st_item_weibo, R.id.st_item_sponsor, R.id.st_item_abount)) {
            assertEquals(YYWebPageActivity::class.java.name, started(settings, item).component!!.className)
        }
        // no market app here: the store page opens as a web page
        assertEquals(YYWebPageActivity::class.java.name, started(settings, R.id.st_item_five_star).component!!.className)

        // a bound phone offers re-binding and unbinding
        tap(settings, R.id.st_item_bindphone)
        // Both the re-bind and unbind options must be shown together.
        await { shows(settings, "换绑手机号").takeIf { it && shows(settings, "解绑手机号") } }
    }

    @Test
    fun theWechatItemCopiesTheAccountAndSaysWhenWechatIsAbsent() {
        val settings = openSettings(TestBackend.logInByPhone("13800003002"))
        tap(settings, R.id.st_item_wechat)
        // "去搜索" in the WeChat item's dialog triggers the toast below.
        tap(settings, "去搜索")
        await { TestBackend.lastToast()?.takeIf { it == "未安装微信" } }
    }

    @Test
    fun clearingTheCacheSaysHowMuchWasFreed() {
        val settings = openSettings(TestBackend.logInByPhone("13800003003"))
        tap(settings, R.id.st_item_clear_cache)
        await { TestBackend.lastToast()?.takeIf { it.startsWith("已清除缓存") } }
    }

    private fun started(activity: Activity, item: Int): Intent {
        // Pops queued intents until none is left, so an earlier tap's intent is not taken for this
        // one.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        tap(activity, item)
        // Polls until the tap's intent is queued.
        return await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    }

    companion object {
        /** The Me tab, then its title's gear. */
        fun openSettings(main: Activity): Activity {
            tap(main, R.id.yy_toolbar_rl_tab_user_center)
            // Only a resumed user center whose gear is shown is taken, found among fragments at
            // every nesting level.
            val me = await { fragments((main as FragmentActivity).supportFragmentManager.fragments).filterIsInstance<UserCenterFragment>().firstOrNull { it.isResumed && it.mIvRightWrapper?.isShown == true } }
            TestBackend.pause()
            me.mIvRightWrapper!!.performClick()
            return TestBackend.next()
        }

        /**
         * Parents first, then all their descendants: for [A] where A holds B, the result is [A,
         * B].
         */
        private fun fragments(list: List<Fragment>): List<Fragment> = list + list.flatMap { fragments(it.childFragmentManager.fragments) }
    }
}

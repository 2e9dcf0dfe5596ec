/*
 * Covers logging in and out. Phone login uses an SMS code, and mail login is tried with a known
 * user and with a wrong password. A later launch restores the session, including when the server
 * is down. Missing WeChat and Weibo apps are reported, logout works from settings and the main
 * screen sends its start requests. The mail tests reach the form through toMailLogIn, which
 * accepts the consent prompt each time it appears, and mailLogIn fills and submits it. Login state
 * is read from the shared AccountManager.
 */
package com.taltenia.GongMing.UI.Activity.Launch

import com.taltenia.GongMing.AppRunner
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.lastToast
import com.taltenia.GongMing.TestBackend.server
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.TestBackend.tap
import com.taltenia.GongMing.UI.Activity.Setting.YYSettingActivity
import com.taltenia.GongMing.UI.Activity.YYMainActivity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class LogInTest {

    @Test
    fun phoneLogInOpensTheMainScreenWithTheUsersName() {
        // The expected name 用户1111 ends with this number's last four digits, 1111.
        val main = TestBackend.logInByPhone("13800001111")
        assertTrue(main is YYMainActivity)
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        await { shows(main, "用户1111").takeIf { it } }
    }

    @Test
    fun aWrongCodeIsRefusedWithTheServersMessage() {
        val enter = TestBackend.phoneLogInScreen()
        TestBackend.enter(enter, R.id.enter_phone_phonetxt, "13800002222", R.id.enter_phone_done)
        val code = await { server.smsCode("13800002222") }
        // A code different from the one the server sent is entered: 111111 if the real code is
        // 000000, and 000000 otherwise.
        TestBackend.enter(enter, R.id.vcode_text, if (code == "000000") "111111" else "000000", R.id.vcode_done)
        await { lastToast()?.takeIf { it == "验证码错误" } }
        // The entry screen stays open after the refusal.
        assertFalse(enter.isFinishing)
    }

    @Test
    fun mailLogInWithAKnownUserOpensTheMainScreen() {
        server.addMailUser("reader@example.com", "secret1", "读书人")
        val launch = toMailLogIn()
        mailLogIn(launch, "reader@example.com", "secret1")
        assertTrue(TestBackend.next() is YYMainActivity)
        assertEquals("读书人", AccountManager.getSharedInstance().user.username)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        server.addMailUser("reader@example.com", "secret1", "读书人")
        val launch = toMailLogIn()
        mailLogIn(launch, "reader@example.com", "secret2")
        await { lastToast()?.takeIf { it == "账号或密码错误" } }
        assertFalse(AccountManager.getSharedInstance().hasLogined())
    }

    @Test
    fun aLaterLaunchRestoresTheSessionAndGoesOnOfflineWhenTheServerIsDown() {
        TestBackend.logInByPhone("13800003333")
        TestBackend.launch()
        assertTrue(TestBackend.next() is YYMainActivity)
        // Either session-check request is accepted, so the test passes whichever one the restore
        // sends.
        assertTrue("checksession" in server.calls() || "yiyanchecksession" in server.calls())
        // the launch screen starts the main screen once
        TestBackend.pause()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // With the server stopped, the saved session alone must still lead to the main screen.
        server.stop()
        TestBackend.launch()
        assertTrue(TestBackend.next() is YYMainActivity)
    }

    @Test
    fun weChatAndWeiboLogInSayTheirAppIsMissing() {
        val launch = TestBackend.launch() as YYLaunchScreenActivity
        tap(launch, "同意并继续")
        val fragment = launch.mLaunchFragment!!
        TestBackend.pause()
        fragment.mWechatLoginView!!.performClick()
        // The consent prompt shows again after the WeChat button is tapped, so it is accepted a
        // second time before the toast appears.
        tap(launch, "同意并继续")
        await { lastToast()?.takeIf { it == "未安装微信" } }
        TestBackend.pause()
        fragment.mWeiboLoginView!!.performClick()
        // Only the start of the Weibo failure toast is matched.
        await { lastToast()?.takeIf { it.startsWith("失败") } }
        assertFalse(AccountManager.getSharedInstance().hasLogined())
    }

    @Test
    fun logOutFromSettingsReturnsToTheLaunchScreenWhichAsksForLogInAgain() {
        val main = TestBackend.logInByPhone("13800004444")
        tap(main, R.id.yy_toolbar_rl_tab_user_center)
        tap(main, R.id.rl_right_iv_wrapper)
        val settings = TestBackend.next()
        assertTrue(settings is YYSettingActivity)
        tap(settings, R.id.st_item_logout)
        tap(settings, "确定退出登录")
        val launch = TestBackend.next() as YYLaunchScreenActivity
        assertFalse(AccountManager.getSharedInstance().hasLogined())
        // The logged-out launch screen is recognised by its other-login button becoming visible.
        await { launch.mLaunchFragment?.otherLoginBtn?.takeIf { it.visibility == View.VISIBLE } }

        // A fresh launch shows the same button, so the logout outlasts the activity that performed
        // it.
        val next = TestBackend.launch() as YYLaunchScreenActivity
        await { next.mLaunchFragment?.otherLoginBtn?.takeIf { it.visibility == View.VISIBLE } }
    }

    @Test
    fun theMainScreensStartChoresReachTheServer() {
        TestBackend.logInByPhone("13800005555")
        // Each start request is awaited on its own, so they may arrive in any order.
        for (chore in listOf("getcmd", "getnoticecount", "getsplashscreen")) {
            await { chore.takeIf { it in server.calls() } }
        }
    }

    /**
     * The consent prompt is accepted on opening and again after choosing other login methods,
     * before mail login is picked.
     */
    private fun toMailLogIn(): YYLaunchScreenActivity {
        val launch = TestBackend.launch() as YYLaunchScreenActivity
        tap(launch, "同意并继续")
        tap(launch, "其他登录方式")
        tap(launch, "同意并继续")
        tap(launch, "邮箱登录")
        return launch
    }

    private fun mailLogIn(launch: YYLaunchScreenActivity, mail: String, password: String) {
        val login = launch.mLoginFragment!!
        // The account field is filled only once it is visible, and the password field is then set
        // directly.
        await { login.mLoginAccountInput?.takeIf { it.isShown } }.setText(mail)
        login.mLoginPwdInput!!.setText(password)
        TestBackend.pause()
        login.mLoginBtn!!.performClick()
    }
}

package com.taltenia.GongMing.UI.Activity.Launch

import com.taltenia.GongMing.R
import com.taltenia.GongMing.TestBackend
import com.taltenia.GongMing.TestBackend.await
import com.taltenia.GongMing.TestBackend.shows
import com.taltenia.GongMing.UI.Activity.YYMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.taltenia.GongMing.AppRunner

@RunWith(AppRunner::class)
class LogInTest {

    @Test
    fun phoneLogInOpensTheMainScreenWithTheUsersName() {
        val main = TestBackend.logInByPhone("13800001111")
        assertTrue(main is YYMainActivity)
        TestBackend.tap(main, R.id.yy_toolbar_rl_tab_user_center)
        await { shows(main, "用户1111").takeIf { it } }
    }

    @Test
    fun aWrongCodeIsRefusedWithTheServersMessage() {
        val launch = TestBackend.launch()
        TestBackend.tap(launch, "同意并继续")
        TestBackend.tap(launch, "其他登录方式")
        TestBackend.tap(launch, "同意并继续")
        TestBackend.tap(launch, "手机号登录")
        val enter = TestBackend.next()
        TestBackend.enter(enter, R.id.enter_phone_phonetxt, "13800002222", R.id.enter_phone_done)
        val code = await { TestBackend.server.smsCode("13800002222") }
        TestBackend.enter(enter, R.id.vcode_text, if (code == "000000") "111111" else "000000", R.id.vcode_done)
        await { TestBackend.lastToast()?.takeIf { it == "验证码错误" } }
        assertEquals(false, enter.isFinishing)
    }
}

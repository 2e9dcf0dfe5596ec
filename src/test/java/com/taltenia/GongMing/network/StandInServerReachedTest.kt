/*
 * Checks that the app's HTTP base address points at the test server, under the bramenix/ path. It
 * also checks that the SMS verification calls go through that server: requesting a code succeeds,
 * a wrong code is rejected with 验证码错误, and the code the server holds for the phone is accepted.
 */
package com.taltenia.GongMing.network

import com.taltenia.GongMing.Beans.YYSmsManager
import com.taltenia.GongMing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StandInServerReachedTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestBackend.server
        }
    }

    @Test
    fun smsCodeIsSentAndCheckedByTheServerAtTheSetting() {
        assertEquals(TestBackend.server.baseUrl() + "bramenix/", YYHttpRequestUtils.BASE_URL)
        val phone = "13900001111"
        var sent: String? = null
        // Each callback writes its outcome into a local variable that starts as null, and await
        // waits on it. The success path stores a fixed marker and the failure path stores the
        // server's error text, so the assertion tells them apart.
        YYSmsManager.requestServerVerifyCode(phone, { sent = "sent" }, { _, err -> sent = err })
        assertEquals("sent", TestBackend.await { sent })

        var wrong: String? = null
        YYSmsManager.checkServerVerifyCode(phone, "000000x", { wrong = "accepted" }, { _, err -> wrong = err })
        assertEquals("验证码错误", TestBackend.await { wrong })

        var right: String? = null
        // smsCode gives the code the server issued for this phone on the earlier request, so this
        // check must come after requestServerVerifyCode has succeeded.
        YYSmsManager.checkServerVerifyCode(phone, TestBackend.server.smsCode(phone), { right = "accepted" }, { _, err -> right = err })
        assertEquals("accepted", TestBackend.await { right })
    }
}

/*
 * Validates phone numbers and SMS-style codes by pattern, and decides whether the user must bind a
 * phone. That decision combines a CMDManager integer, the account's binding state and SIM data.
 * isCNPhone passes if either the SIM country check or the operator-code check passes. A positive
 * needBindPhone result warms up the one-tap login page through UMVerifyHelper. The shared
 * hasAccessPreLogin flag stops that warm-up from running again unless it is reset.
 */
package com.taltenia.GongMing.Utils.PhoneNumber

import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.CMDManager
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMPreLoginResultListener
import com.umeng.umverify.listener.UMTokenResultListener
import java.util.Locale
import java.util.regex.Pattern
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.utils.SystemManager

object PhoneNumberUtils {
    /**
     * Set to true before the warm-up request is made, so later calls return early even if that
     * first request failed.
     */
    var hasAccessPreLogin = false

    /**
     * Accepts exactly 11 characters, a 1 followed by ten digits: "13800001111" passes, while
     * "23800001111" fails.
     */
    fun isValidPhoneNum(phone: String?): Boolean {
        if (phone == null || phone.length != 11) {
            return false
        }
        return Pattern.compile("^1[0-9]{10}$").matcher(phone).matches()
    }

    /**
     * Requires at least four characters, all digits, with no upper limit: "0123" passes, while
     * "123" and "12a4" fail.
     */
    fun isValidPhoneCode(code: String?): Boolean {
        if (code == null || code.length < 4) {
            return false
        }
        return Pattern.compile("^[0-9]{4,}$").matcher(code).matches()
    }

    val isCNPhone: Boolean
        get() {
            // Any exception from either check counts as a Chinese phone, so needBindPhone can
            // still go on.
            return try {
                isCNCode || isChinaSimCard
            } catch (e: Exception) {
                true
            }
        }

    fun needBindPhone(): Boolean {
        // A missing command value defaults to 0, which returns false before the account and SIM
        // checks run.
        val needBindPhone =
            CMDManager.getSharedInstance().integerValueForCMD("CMD_NeedBindPN_YANYAN", 0) > 0
        if (!needBindPhone) {
            return false
        }
        val shouldBindPhone =
            (!AccountManager.getSharedInstance().hasBindPhone()) && this.isCNPhone && needBindPhone
        if (shouldBindPhone) {
            accelerateLoginPage(5 * 1000)
        }
        return shouldBindPhone
    }

    private val isCNCode: Boolean
        private get() {
            // Upper-casing with Locale.US makes "cn" match whatever the device locale is.
            val countryCode = SystemManager.telephonyManager.simCountryIso
            if (countryCode != null) {
                val countryCodeUpper = countryCode.uppercase(Locale.US)
                if (countryCodeUpper.contains("CN")) {
                    return true
                }
            }
            return false
        }

    private val simOperator: String?
        get() {
            val telephonyManager = SystemManager.telephonyManager
            var simOperator: String? = null
            // Any exception while reading the operator yields null, which isChinaSimCard treats as
            // no operator.
            try {
                simOperator = telephonyManager.simOperator
            } catch (e: Exception) {
            }
            return simOperator
        }

    private fun isOperatorEmpty(operator: String?): Boolean {
        // Text that contains "null" in any case also counts as empty.
        return operator == null || ("" == operator || operator.lowercase(Locale.US).contains("null"))
    }

    private val isChinaSimCard: Boolean
        private get() {
            val operator = this.simOperator
            if (isOperatorEmpty(operator)) {
                return false
            }
            return operator != null && operator.startsWith("460")
        }

    fun accelerateLoginPage(timeout: Int) {
        if (hasAccessPreLogin) {
            return
        }
        hasAccessPreLogin = true
        val umVerifyHelper = UMVerifyHelper.getInstance(ContextUtils.appContext, object : UMTokenResultListener {
            override fun onTokenSuccess(ret: String) {}
            override fun onTokenFailed(ret: String) {}
        })
        // Both callbacks release the pre-login listener, so it is dropped whether the warm-up
        // succeeds or fails.
        umVerifyHelper.accelerateLoginPage(timeout, object : UMPreLoginResultListener {
            override fun onTokenSuccess(ret: String) {
                umVerifyHelper.releasePreLoginResultListener()
            }

            override fun onTokenFailed(vendor: String, ret: String) {
                umVerifyHelper.releasePreLoginResultListener()
            }
        })
    }
}

package com.taltenia.GongMing.Beans

/**
 * Event type signals phone login success; its only payload is one Int.
 */
data class PhoneLoginSucceed(val i : Int) {
}

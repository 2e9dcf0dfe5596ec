package com.taltenia.GongMing.Beans

/**
 * Event asking for a header reload; its only payload is a hash code.
 */
data class ReloadMyUserCenterHeaderInfo(val hashcode : Int)

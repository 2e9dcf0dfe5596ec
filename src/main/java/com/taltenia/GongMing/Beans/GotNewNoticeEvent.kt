/*
 * Immutable data class holding one Int, with value-based equals, hashCode and copy.
 */
package com.taltenia.GongMing.Beans

data class GotNewNoticeEvent(val i: Int)

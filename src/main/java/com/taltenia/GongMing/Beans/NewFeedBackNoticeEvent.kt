/*
 * Data class holding a single Int named i, nothing else.
 */
package com.taltenia.GongMing.Beans

data class NewFeedBackNoticeEvent(val i: Int)

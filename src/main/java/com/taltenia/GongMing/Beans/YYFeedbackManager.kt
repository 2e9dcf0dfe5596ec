/*
 * Process-wide holder of one counter, unReadNoticeCount, which starts at zero.
 */
package com.taltenia.GongMing.Beans

object YYFeedbackManager {

    var unReadNoticeCount = 0
}

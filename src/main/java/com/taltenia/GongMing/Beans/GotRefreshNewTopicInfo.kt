/*
 * Immutable data class holding one BaseTextCard; equality delegates to that card's equals.
 */
package com.taltenia.GongMing.Beans

data class GotRefreshNewTopicInfo(val topic:BaseTextCard)

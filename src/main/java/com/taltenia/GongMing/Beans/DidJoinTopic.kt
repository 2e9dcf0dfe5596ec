/*
 * Single-field data class wrapping one BaseTextCard named textcard.
 */
package com.taltenia.GongMing.Beans

data class DidJoinTopic (val textcard:BaseTextCard)

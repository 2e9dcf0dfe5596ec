package com.taltenia.GongMing.Beans

/**
 * Event object wrapping the text card that a new like concerns.
 */
data class NewLikeEvent(val textCard: BaseTextCard)

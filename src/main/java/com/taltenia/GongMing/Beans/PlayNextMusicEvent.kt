package com.taltenia.GongMing.Beans

/**
 * Event carrying oldCard, passed when asking to play the next music.
 */
data class PlayNextMusicEvent(val oldCard: BaseTextCard)

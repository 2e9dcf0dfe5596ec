/*
 * Holds the custom widget's settings: a manual text and its source, or a chosen book whose cached
 * cards are shown one at a time, tracked by currentIndex and lastSwitchTime.
 */
package com.taltenia.GongMing.widget.Widget_Custom

import com.taltenia.GongMing.Beans.BaseTextCard

data class YYWidgetCustomConfig(
    var sourceType: String = SourceType_Manual,
    var manualContent: String = "「点击小部件可自定义此处内容。」",
    var manualFrom: String = "",
    var bookId: String? = null,
    var bookName: String? = null,
    var bookMode: String = BookMode_Latest,
    var intervalHours: Int = 4,
    var cards: ArrayList<BaseTextCard> = arrayListOf(),
    var currentIndex: Int = 0,
    var lastSwitchTime: Long = 0L,
) {
    fun currentCard(): BaseTextCard? {
        if (cards.isEmpty()) return null
        // An out-of-range index is written back as 0, so with 3 cards and currentIndex 5 the first
        // card is returned.
        if (currentIndex < 0 || currentIndex >= cards.size) currentIndex = 0
        return cards.getOrNull(currentIndex)
    }

    fun clearBookCache() {
        cards.clear()
        currentIndex = 0
        lastSwitchTime = 0L
    }

    companion object {
        const val SourceType_Manual = "manual"
        const val SourceType_Book = "book"

        const val BookMode_Latest = "latest"
        const val BookMode_Random = "random"
    }
}

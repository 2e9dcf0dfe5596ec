/*
 * Holds a process-wide map from card id to a stored height so callers can reuse it. A null id is
 * ignored on write and remove, and a miss reads as -1.
 */
package com.taltenia.GongMing.UI.Activity.Home

object VerticalTextCardViewCacheManager {

    var maxCacheSize: Int = 500
        private set

    /**
     * The map keeps insertion order, so eviction drops the earliest inserted id, and overwriting
     * an id keeps its old position.
     */
    private val map = object : LinkedHashMap<String, Int>() {
        // Drop the oldest entry once the cache grows beyond maxCacheSize
        override fun removeEldestEntry(eldest: Map.Entry<String?, Int?>?): Boolean {
            return size > maxCacheSize
        }
    }

    fun setHeightCache(cardId: String?, height: Int) {
        cardId?.let { map[it] = height }
    }

    fun readHeigtCache(cardId: String?): Int {
        return map[cardId] ?: -1
    }

    fun removeCache(cardId: String?) {
        cardId?.let { map.remove(it) }
    }

    fun clearCache() {
        map.clear()
    }


}

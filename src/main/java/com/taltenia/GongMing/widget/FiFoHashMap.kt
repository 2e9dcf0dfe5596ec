/*
 * A bitmap cache keyed by string that keeps at most maxItemCount entries. It evicts the earliest
 * inserted entry after each put that pushes the size over the limit.
 */
package com.taltenia.GongMing.widget

import android.graphics.Bitmap

import java.util.LinkedHashMap

class FiFoHashMap(maxCount: Int): LinkedHashMap<String, Bitmap>() {
    /**
     * The 9999 value is replaced by the constructor argument in init. With a limit of 0, every put
     * immediately evicts the entry just added, so the map stays empty. With a limit of 2, putting
     * a, b and c leaves b and c.
     */
    var maxItemCount = 9999
    init {
        maxItemCount = maxCount
    }

    /**
     * These overrides only forward to LinkedHashMap, so lookups and removals behave exactly as in
     * the base class.
     */
    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override fun containsValue(value: Bitmap): Boolean {
        return super.containsValue(value)
    }

    override fun get(key: String): Bitmap? {
        return super.get(key)
    }

    override fun getOrDefault(key: String, defaultValue: Bitmap): Bitmap {
        return super.getOrDefault(key, defaultValue)
    }

    override fun remove(key: String): Bitmap? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Bitmap): Boolean {
        return super.remove(key, value)
    }

    // Evicts the oldest inserted entry once the map grows past maxItemCount
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Bitmap>?): Boolean {
        return size > this.maxItemCount
    }
}

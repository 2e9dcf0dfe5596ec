/*
 * Singleton map passing one value per string key between callers, with both methods synchronized
 * on the object; adding again under a key replaces the earlier value.
 */
package com.taltenia.GongMing.Beans

object IntentExtraManager {
    private val extraMap = HashMap<String, Any>()

    @Synchronized fun <T : Any> addExtra(activityClass: String, value: T){
        extraMap.put(activityClass, value)
    }

    @Synchronized fun fetchExtra(activityClass: String): Any?{
        val res = extraMap[activityClass]
        // Removing on read makes each stored value fetchable once; a repeat fetch returns null.
        extraMap.remove(activityClass)
        return res
    }
}

/*
 * Persists the custom widget config as one Gson JSON string in MMKV. load reads that key, and if
 * it is absent, empty or fails to parse, it builds a manual config from the older content and
 * source keys. save writes the JSON and copies the manual fields back into those keys.
 * clearBookSourceIfNeeded calls load, edits the result, then calls save.
 */
package com.taltenia.GongMing.widget.Widget_Custom

import android.content.Context
import com.taltenia.GongMing.Utils.MMKVUtils
import bramenix.kyle.library_third.gson.GsonUtils

object YYWidgetCustomConfigStore {

    const val SPKEY_WIDGET_CUSTOM_CONFIG = "SPKEY_WIDGET_CUSTOM_CONFIG"

    fun load(context: Context): YYWidgetCustomConfig {
        val kv = MMKVUtils.getInstance(context)
        val json = kv.decodeString(SPKEY_WIDGET_CUSTOM_CONFIG, null)
        // Parse errors are swallowed, so a corrupt value falls through to the legacy keys instead
        // of throwing.
        if (!json.isNullOrEmpty()) {
            try {
                return GsonUtils.gsonInstance.fromJson(json, YYWidgetCustomConfig::class.java)
            } catch (e: Exception) {
            }
        }

        // No stored config (or unreadable): build one from the legacy manual-content keys
        val legacyContent = kv.decodeString(
            YanWidgetProvider_Custom.SPKEY_WIDGET_CONTENT_CUSTOM,
            "「点击小部件可自定义此处内容。」"
        ) ?: "「点击小部件可自定义此处内容。」"

        val legacyFrom = kv.decodeString(YanWidgetProvider_Custom.SPKEY_WIDGET_FROM_CUSTOM, "") ?: ""
        return YYWidgetCustomConfig(
            manualContent = legacyContent,
            manualFrom = legacyFrom
        )
    }

    fun save(context: Context, config: YYWidgetCustomConfig) {
        val kv = MMKVUtils.getInstance(context)
        kv.encode(SPKEY_WIDGET_CUSTOM_CONFIG, GsonUtils.gsonInstance.toJson(config))
        // Keep the legacy keys in sync as well
        kv.encode(YanWidgetProvider_Custom.SPKEY_WIDGET_CONTENT_CUSTOM, config.manualContent)
        kv.encode(YanWidgetProvider_Custom.SPKEY_WIDGET_FROM_CUSTOM, config.manualFrom)
    }

    fun clearBookSourceIfNeeded(context: Context) {
        val config = load(context)
        // A manual config is left untouched and nothing is written.
        if (config.sourceType != YYWidgetCustomConfig.SourceType_Book) return
        config.sourceType = YYWidgetCustomConfig.SourceType_Manual
        config.bookId = null
        config.bookName = null
        config.bookMode = YYWidgetCustomConfig.BookMode_Latest
        // Resets cards, index and switch time so no card from the old book stays in the saved
        // config.
        config.clearBookCache()
        save(context, config)
    }
}

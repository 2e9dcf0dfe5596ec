/*
 * Modes a CollectActivityConfig can select; Collect is the default.
 */
package com.taltenia.GongMing.UI.Activity.CollectPage

enum class CollectActivityType {
    Collect,
    NewTextCard,
    NewMusic
}

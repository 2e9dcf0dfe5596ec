/*
 * Immutable data class holding one YanFontItem; equality delegates to that item's equals.
 */
package com.taltenia.GongMing.Beans

data class FontDownloadStateChanged(val font : YanFontItem)

/*
 * Pairs an optional list of font items with an optional color string.
 */
package com.taltenia.GongMing.Beans

data class YanFontAndColorData(
        var font:ArrayList<YanFontItem>? = null,
        var color:String? = null
)

/*
 * Guesses the vendor ROM from the device's manufacturer and brand strings; Flyme also matches on
 * the build display string.
 */
package com.taltenia.GongMing.Utils

import android.os.Build

/**
 * 根据 Build 的厂商、品牌和版本显示串判断手机系统（ROM）
 */
object YanRomUtils {

    /**
     * Both values are lower-cased and compared for exact equality, so "Xiaomi" matches "xiaomi",
     * but a longer string containing it does not. A missing value becomes empty and matches no
     * name.
     */
    private fun manufacturerOrBrandIn(vararg names: String): Boolean {
        val manufacturer = Build.MANUFACTURER?.lowercase() ?: ""
        val brand = Build.BRAND?.lowercase() ?: ""
        return names.any { manufacturer == it || brand == it }
    }

    // 小米、红米：MIUI
    fun isMiui(): Boolean = manufacturerOrBrandIn("xiaomi", "redmi")

    // 华为：EMUI（荣耀另行判断）
    fun isEmui(): Boolean = manufacturerOrBrandIn("huawei")

    // OPPO 系：ColorOS
    fun isOppo(): Boolean = manufacturerOrBrandIn("oppo", "realme", "oneplus")

    /**
     * True when the manufacturer or brand is exactly either of the two names.
     */
    fun isVivo(): Boolean = manufacturerOrBrandIn("vivo", "iqoo")

    // 魅族：Flyme，版本显示串中带 Flyme
    fun isFlyme(): Boolean = manufacturerOrBrandIn("meizu") || (Build.DISPLAY ?: "").contains("flyme", ignoreCase = true)
}

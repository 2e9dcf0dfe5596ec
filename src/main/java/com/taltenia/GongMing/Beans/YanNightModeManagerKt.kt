/*
 * Alpha factors for images by night state: 0.7 in night mode, 0.5 for the lighter variant, 1 by
 * day.
 */
@file:JvmName("YanNightModeManagerKt")

package com.taltenia.GongMing.Beans

fun NightImageAlpha():Float {
    return ImageAlphaWithNight(YanNightModeManager.isNight())
}

fun LightNightImageAlpha():Float {
    return if (YanNightModeManager.isNight()) 0.5f else 1f
}

fun ImageAlphaWithNight(night:Boolean):Float {
    return if (night) 0.7f else 1f
}

/*
 * Holds the ratio that each font-size step adds in YYFontSizeManager.
 */
@file:JvmName("YYFontSizeManagerKt")

package com.taltenia.GongMing.UI.Activity.Setting

val fontStepPercent = 0.05

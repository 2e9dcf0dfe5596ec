/*
 * Integer codes for a font's download state, as stored in YanFontItem.state.
 */
@file:JvmName("YanFontManagerKt")

package com.taltenia.GongMing.Beans

val yanFontState_NotDownloaded = 0      //未下载
val yanFontState_Downloaded = 1         //已下载
val yanFontState_Downloading = 2        //下载中

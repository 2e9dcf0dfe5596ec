/*
 * Reads the watermark text through CMDManager under CMD_WaterMark_3, defaulting to the app-name
 * text, and sizes both the text and its margin at one thirtieth of the image width.
 */
package com.taltenia.GongMing.Utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.taltenia.GongMing.Beans.CMDManager

/**
 * 在图片右下角加上应用水印文字（与分享编辑页的水印同一 CMD 配置），返回新的图片，原图不变
 */
fun Bitmap.addMaskToBitmap(): Bitmap? {
    val waterText = CMDManager.getSharedInstance()
        .stringValueForCMD("CMD_WaterMark_3", "「${CMDManager.AppName()}」APP")
    // A failed copy gives null; empty text returns the unmarked copy, never the receiver itself.
    val result = copy(Bitmap.Config.ARGB_8888, true) ?: return null
    if (waterText.isNullOrEmpty()) {
        return result
    }
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = Color.argb(0x99, 0x99, 0x99, 0x99)
    // For a 900 px wide image the text is 30 px, right-aligned, with its right end 30 px in from
    // the right edge and its baseline 30 px up from the bottom.
    paint.textSize = width / 30f
    paint.textAlign = Paint.Align.RIGHT
    val margin = width / 30f
    Canvas(result).drawText(waterText, width - margin, height - margin, paint)
    return result
}

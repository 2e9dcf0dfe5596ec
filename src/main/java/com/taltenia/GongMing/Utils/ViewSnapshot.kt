/*
 * Draws a view's current content into a new ARGB_8888 bitmap of the view's size; the
 * nullable-receiver extension delegates to the same function.
 */
package com.taltenia.GongMing.Utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * 把 view 当前的内容画成一张同尺寸的 Bitmap；view 还没有尺寸时返回 null
 */
fun snapShotView(view: View?): Bitmap? {
    if (view == null || view.width <= 0 || view.height <= 0) {
        return null
    }
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

/**
 * Both functions would otherwise compile to the same static method taking a View, so the extension
 * gets a separate JVM name.
 */
@JvmName("snapShotViewOf")
fun View?.snapShotView(): Bitmap? = snapShotView(this)

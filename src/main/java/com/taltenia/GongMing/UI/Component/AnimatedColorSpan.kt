/*
 * A text span that paints its characters with a mirrored linear gradient shifted along x by
 * translateXPercentage. Changing that field and redrawing slides the colours across the text.
 */
package com.taltenia.GongMing.UI.Component

import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

class AnimatedColorSpan(colorArray: IntArray, val fontCount: Int) : CharacterStyle(),
    UpdateAppearance {
    private val matrix: Matrix = Matrix()
    private val colors: IntArray = colorArray
    private var shader: Shader? = null
    var translateXPercentage: Float = 0f

    override fun updateDrawState(paint: TextPaint) {
        paint.style = Paint.Style.FILL

        // Gradient length example: textSize 40 with fontCount 4 gives 200 px. The shader is built
        // once from the first call's value and then reused.
        val textHeight = paint.textSize * (fontCount + 1)

        if(shader == null){
            shader = LinearGradient(0f, 0f, 0f, textHeight, colors, null, Shader.TileMode.MIRROR)
        }
        matrix.reset()
        // The 90-degree rotation turns the vertical gradient horizontal. With a
        // translateXPercentage of 0.5, the 200 px example then moves 100 px.
        matrix.setRotate(90f)
        matrix.postTranslate(textHeight * translateXPercentage, 0f)
        shader?.let {
            it.setLocalMatrix(matrix)
            paint.shader = it
        }
    }
}

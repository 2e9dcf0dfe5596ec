/*
 * Grid cell for one colour pattern. It shows an inflated label, "\" for the empty pattern and "A"
 * otherwise. Behind the label it draws a shadowed circle filled with the pattern's bgColor. When
 * chosen, it adds a blue ring drawn at the same radius.
 */
package com.taltenia.GongMing.share

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.taltenia.GongMing.Beans.YanColorPattern
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

class YYColorItemView: FrameLayout {

    constructor(context: Context) : super(context) {
        commonInit()
    }

    private var paint = Paint()
    private var textView: TextView? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit()
    }

    private fun commonInit() {
        // FrameLayout skips onDraw by default, and without this line the circle would never be
        // painted.
        setWillNotDraw(false)
        // The layout is inflated unattached and then added, so it becomes the only child of this
        // view.
        val view: View = LayoutInflater.from(context).inflate(R.layout.ui_color_pattern_itemview, this, false)
        textView = view.findViewById(R.id.yy_color_itemview_tv)
        addView(view)
        paint.setAntiAlias(true)
        // 设置阴影
        paint.setShadowLayer(8F, 0F, 0F, Color.parseColor("#30000000"))
    }



    var colorPattern: YanColorPattern? = null

    var choosed: Boolean = false

    /**
     * 填充内容
     */
    fun fillDataWithColorPattern(colorPattern: YanColorPattern) {
        this.colorPattern = colorPattern

        textView?.setTextColor(colorPattern.textColor)


        if (colorPattern.isEmpty) {
            // The Kotlin literal is a single backslash character.
            textView?.text = "\\";

        } else {
            textView?.text = "A"
        }
    }

    fun doChoose(choose: Boolean) {
        // The view redraws only when the chosen state actually changes.
        if (choosed != choose) {
            choosed = choose
            invalidate()
        }
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        colorPattern?.let {
            // Leaves a 10 px inset on every side for the shadow. For example, a 120x100 view gives
            // w=100 and h=80, a radius of 40 and a centre at (60,50), which is the view's centre.
            val w = width - 20
            val h = height - 20

            val shortL = Math.min(w, h)
            val radius = shortL / 2

            val paddingX = w / 2 + 10
            val paddingY = h / 2 + 10

            paint.setStyle(Paint.Style.FILL)

            paint.setColor(it.bgColor)

            canvas?.drawCircle(paddingX.toFloat(), paddingY.toFloat(), radius.toFloat(), paint)

            if (choosed) {
                paint.setStyle(Paint.Style.STROKE)
                // The stroke is centred on the circle's edge, so half of its width extends into
                // the inset.
                paint.setStrokeWidth(UIUtils.dip2Px(2).toFloat());
                paint.setColor(UIUtils.getColor(R.color.basicBlue));
                canvas?.drawCircle(paddingX.toFloat(), paddingY.toFloat(), radius.toFloat(), paint)
            }

        }
    }
}

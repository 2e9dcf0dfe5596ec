/*
 * Copies a view's layout parameters into a new, independent object of the most specific known
 * class, so class-specific fields such as weight, gravity or relative rules are kept.
 */
package com.taltenia.GongMing.Utils

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

object LayoutParamsUtils {

    /**
     * 复制一份同类型的 LayoutParams（RelativeLayout 的规则、margin 一并复制），两者互不影响
     */
    fun copy(source: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        // The three container subclasses extend MarginLayoutParams, so they are tested first; the
        // first matching branch wins, and placing the margin branch above them would drop their
        // extra fields.
        return when (source) {
            is RelativeLayout.LayoutParams -> RelativeLayout.LayoutParams(source)
            is LinearLayout.LayoutParams -> LinearLayout.LayoutParams(source)
            is FrameLayout.LayoutParams -> FrameLayout.LayoutParams(source)
            is ViewGroup.MarginLayoutParams -> ViewGroup.MarginLayoutParams(source)
            else -> ViewGroup.LayoutParams(source)
        }
    }
}

/*
 * Places the share-hint bubble. The highlight rect grows 20 dp to the left, the right margin
 * covers that widened rect plus 10 dp, and the bubble sits 40 dp above the rect's top.
 */
package com.taltenia.GongMing.UI.Component

import android.graphics.RectF

import com.taltenia.GongMing.Utils.UIUtils

import zhy.com.highlight.HighLight

internal object DetailTextCardViewShareButtonHintPosCallback: HighLight.OnPosCallback {
    override fun getPos(rightMargin: Float, bottomMargin: Float, rectF: RectF, marginInfo: HighLight.MarginInfo) {
        rectF.left = rectF.left - UIUtils.dip2Px(20).toFloat()
        marginInfo.rightMargin = rightMargin + rectF.width() + UIUtils.dip2Px(10)
        marginInfo.topMargin = rectF.top - UIUtils.dip2Px(40)
    }
}

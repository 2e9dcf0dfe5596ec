/*
 * Binds one pattern to a YYColorItemView. It also remembers whether the cell is shown as selected,
 * so only changes are passed to the view.
 */
package com.taltenia.GongMing.share

import com.taltenia.GongMing.Beans.YanColorPattern

class ColorPatternViewHolder constructor(view: YYColorItemView) {


    var colorView: YYColorItemView? = view

    var hasSelected = false

    var colorPattern: YanColorPattern? = null

    fun fillData(item: YanColorPattern) {

        colorPattern = item

        colorPattern?.let {
            colorView?.fillDataWithColorPattern(it)
        }
    }

    /**
     * hasSelected starts false, so a fresh holder passes only a true select through. A repeated
     * call with the same value returns early.
     */
    fun doSelect(select: Boolean) {

        if (select) {

            if (hasSelected) { return }
            hasSelected = true
            colorView?.doChoose(true)
            return
        } else {

            if (!hasSelected) { return }
            hasSelected = false
            colorView?.doChoose(false)
            return
        }
    }
}

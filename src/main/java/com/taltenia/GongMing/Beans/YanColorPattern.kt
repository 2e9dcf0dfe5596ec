/*
 * Holds a background and text color pair parsed from a two-part comma string, plus an empty
 * placeholder whose only change is a dimmed text color.
 */
package com.taltenia.GongMing.Beans

import android.graphics.Color
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

class YanColorPattern {
    var bgColor:Int = Color.WHITE
    var textColor:Int = Color.BLACK
    var colorStr:String? = null
    var isEmpty = false

    fun fillDataWithStr(str:String?) {
        if (str != null && str.contains(",")) {
            var strArray = str.split(",")
            // Exactly two parts are required: "a,b" sets both colors and keeps the string, while
            // "a,b,c" leaves every field at its default.
            if (strArray.size == 2) {
                bgColor = ColorPatternManager.colorWithString(strArray[0])
                textColor = ColorPatternManager.colorWithString(strArray[1])
                colorStr = str
            }
        }
    }

    companion object {
        fun emptyItem():YanColorPattern {
            val item = YanColorPattern()
            item.isEmpty = true
            item.textColor = UIUtils.getColor(R.color.sysLightGray, false)
            return item
        }
    }
}

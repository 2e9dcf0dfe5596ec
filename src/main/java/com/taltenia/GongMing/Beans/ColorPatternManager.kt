/*
 * Caches YanColorPattern objects parsed from a space-separated string, both as a list and as a map
 * keyed by colorStr, and stores that string in preferences so init can rebuild the cache on first
 * access. patternWithString returns a cached pattern or parses a new one without caching it.
 */
package com.taltenia.GongMing.Beans

import android.graphics.Color
import com.taltenia.GongMing.Utils.SPUtils
import bramenix.kyle.library_third.context.ContextUtils

object ColorPatternManager {

    val  SPKey_ColorPattern = "SPKey_ColorPattern"

    var patternList = ArrayList<YanColorPattern>()
        @JvmName("patternListValue") get
    fun getPatternList() = patternList
    var patternDic : HashMap<String, YanColorPattern> = HashMap<String, YanColorPattern>()

    init {
        //从本地拿出色值信息
        val str = SPUtils.getInstance(ContextUtils.getAppContext()).getString(SPKey_ColorPattern,null)
        str?.let {
            updateColorData(it)
        }

    }



    //根据十六进制拿到颜色
    fun colorWithString(colorString : String?):Int {
       colorString?.let {
           var colorStr: String = colorString
           // Every "#" and "0x" is stripped, so "0xFF00FF" and "#FF00FF" both parse as "#FF00FF",
           // and a null input returns white.
           colorStr.also { colorStr = colorStr.replace("#", "") }
           colorStr.also { colorStr = colorStr.replace("0x", "") }
           //16进制颜色字符串转int
           return Color.parseColor("#" + colorStr)
       }

        return Color.WHITE
    }

    fun updateColorData(str:String) {

        patternList.clear()
        patternDic.clear()

        var patterns: List<String> = str.split(" ")
        patterns.forEach {
            val pattern = YanColorPattern()
            pattern.fillDataWithStr(it)
            // Entries with a null colorStr are skipped, and a repeated colorStr is added to the
            // list twice while the map keeps the later one.
            pattern.colorStr?.let {colorStr->
                patternList.add(pattern)
                patternDic.put(colorStr,pattern)
            }
        }

        SPUtils.getInstance(ContextUtils.getAppContext()).putString(SPKey_ColorPattern, str)
    }

    fun patternWithString(str : String?):YanColorPattern? {
            str?.let {
                if (patternDic.containsKey(it)) {

                    return patternDic[it]
                }

                var pattern = YanColorPattern()
                pattern.fillDataWithStr(it)
                return  pattern

            }

        return null
    }
}

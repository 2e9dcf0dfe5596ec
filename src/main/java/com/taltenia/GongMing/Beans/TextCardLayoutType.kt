/*
 * Turns a card layout string of the form name, top image type, text orientation, font and
 * alignment, joined by underscores with an optional JSON map of extra params at the end, into
 * editable fields, and rebuilds that string through toString. The constructor parses at once, and
 * preset factories start from a null string and then set their own fields. Accessors keep extra
 * settings as string entries in params, so they survive a serialize and parse round trip. The
 * switch methods cycle one field in place and return a label for the new value.
 */
package com.taltenia.GongMing.Beans

import com.google.gson.reflect.TypeToken
import com.taltenia.GongMing.Utils.UIUtils
import bramenix.kyle.library_third.gson.GsonUtils
import java.util.Locale

const val CLParamColor = "color"
const val CLParam_HideOPB = "hideopb"
const val HWMCDefaultFontRatio = 1.86f
const val TCLForceImage = "TCLForceImage"
const val TCLHideVDot = "TCLHideVDot"
const val TCLTFullAlpha = "TCLTFullAlpha"
const val TCLTextSize = "TCLTextSize"
const val TextAlignType_CENTER = 0
const val TextAlignType_LEFT = 1
const val TextAlignType_Right = 2
const val TextCardLayoutTypeName_HWMC = "hwmc"
const val TextCardLayoutTypeName_YYH = "yyh"
const val TextCardLayoutTypeName_YYV = "yyv"
const val TextCardLayoutTypeName_YYVN = "yyvn"
const val TextCardLayoutTypeName_ZT = "zt"
const val TextOrientationType_Horizontal = 1
const val TextOrientationType_Vertical = 0
const val TopImageType_FULL = 88
const val TopImageType_RECT = 1
const val TopImageType_ROUND = 0
const val TopImageType_SQUARE = 11
const val TopImageType_ZT = 66

/**
 * topImageShapeArray and topImageShapeStrings are matched by index, and switchTopImageType cycles
 * through them in this order.
 */
val topImageShapeArray = arrayListOf(TopImageType_ROUND, TopImageType_RECT, TopImageType_SQUARE)
val topImageShapeStrings = arrayListOf("圆图", "横图", "方图")

class TextCardLayoutType(layoutString: String?) {

    // These defaults remain when the layout string is null or has fewer than five parts.
    var mName = TextCardLayoutTypeName_YYH
    var mTopImageType = TopImageType_ROUND
    var mTextOrientation = TextOrientationType_Horizontal
    var mFontType = 0
    var mTextAlign = TextAlignType_LEFT
    // Only the constructor reads this. Parsing never updates it, and toString rebuilds its result
    // from the fields.
    var mLayoutString: String? = layoutString
    // 卡片本身的参数
    var params: HashMap<String, Any> = HashMap()
        get() {
            // The setters below store values as strings and readers go through toString(), so a
            // value reads the same before and after a JSON round trip.
            if (field == null) {
                field = HashMap()
            }
            return field!!
        }

    init {
        // Runs during construction, so a valid string overrides the defaults above before any
        // caller sees the object.
        parseLayoutString(mLayoutString)
    }

    fun forceImage(): Boolean {
        // True only when the entry exists and parses as an integer above zero, so "1" gives true
        // and "0" gives false.
        return params[TCLForceImage] != null && (params[TCLForceImage].toString().toInt() > 0)
    }

    fun setForceImage(force: Boolean) {
        params[TCLForceImage] = (if (force) 1 else 0).toString()
    }

    fun fullImageMaskAlpha(): Float {
        if (params[TCLTFullAlpha] != null) {
            val parseFloat = params[TCLTFullAlpha].toString().toFloat()
            // A stored value of zero or less, such as "0.00", falls back to
            // UIUtils.FullImageMaskAlpha.
            if (parseFloat > 0)
                return parseFloat
        }
        return UIUtils.FullImageMaskAlpha
    }

    fun updateAlphaMask(alpha: Float) {
        // Locale.ENGLISH keeps a dot decimal separator that toFloat can read back; for example,
        // 0.5 is stored as "0.50".
        params[TCLTFullAlpha] = String.format(Locale.ENGLISH, "%.2f", alpha)
    }

    fun getTextSizeRatio(): Float {
        if (params[TCLTextSize] != null) {
            // The HWMC presets store 1.86 here; layouts without the entry use 1.0.
            return params[TCLTextSize].toString().toFloat()
        }
        return 1.0f
    }

    fun updateTextSizeRatio(ratio: Float) {
        params[TCLTextSize] = String.format(Locale.ENGLISH, "%.2f", ratio)
    }

    fun getColorPattern(): YanColorPattern? {
        if (params[CLParamColor] != null) {
            return ColorPatternManager.patternWithString(params[CLParamColor] as String)
        }
        return null
    }

    // 页面以属性的形式读写 colorPattern、hideVDot 和读 imageRatio
    var colorPattern: YanColorPattern?
        @JvmName("colorPatternValue") get() = getColorPattern()
        // The JvmName annotations stop these property accessors from clashing on the JVM with the
        // explicit getColorPattern, setColorPattern, getHideVDot, setHideVDot and getImageRatio
        // functions.
        @JvmName("setColorPatternValue") set(value) = setColorPattern(value)
    var hideVDot: Boolean
        @JvmName("hideVDotValue") get() = getHideVDot()
        @JvmName("setHideVDotValue") set(value) = setHideVDot(value)
    val imageRatio: Float
        @JvmName("imageRatioValue") get() = getImageRatio()

    fun setColorPattern(pattern: YanColorPattern?) {
        val colorStr = pattern?.colorStr
        // A null pattern or null colorStr removes the key, so toString leaves the color out of the
        // JSON.
        if (colorStr == null) {
            params.remove(CLParamColor)
        } else {
            params[CLParamColor] = colorStr
        }
    }


    companion object DefaultLayouts {

        /**
         * Every factory starts from TextCardLayoutType(null), so params begin empty and only the
         * fields set afterwards differ from the defaults.
         */
        fun yyvTextCardLayoutType(): TextCardLayoutType {
            val layout = TextCardLayoutType(null)
            layout.mName = TextCardLayoutTypeName_YYV
            layout.mTextOrientation = TextOrientationType_Vertical
            layout.mFontType = YanFontManager.firstFontId()
            layout.mTopImageType = TopImageType_ROUND
            layout.mTextAlign = TextAlignType_CENTER
            return layout
        }

        fun yyhTextCardLayoutType(): TextCardLayoutType {
            val layout = TextCardLayoutType(null)
            layout.mName = TextCardLayoutTypeName_YYH
            layout.mTextOrientation = TextOrientationType_Horizontal
            layout.mFontType = YanFontManager.firstFontId()
            layout.mTopImageType = TopImageType_ROUND
            layout.mTextAlign = TextAlignType_CENTER
            return layout
        }

        fun fullhTextCardLayoutType(): TextCardLayoutType {
            val layout = TextCardLayoutType(null)
            layout.mName = TextCardLayoutTypeName_YYH
            layout.mTextOrientation = TextOrientationType_Horizontal
            layout.mFontType = YanFontManager.firstFontId()
            layout.mTopImageType = TopImageType_FULL
            layout.mTextAlign = TextAlignType_CENTER
            // setForceImage adds a params entry, so toString for this preset ends with a JSON part
            // holding TCLForceImage as "1".
            layout.setForceImage(true)
            return layout
        }


        fun fullvTextCardLayoutType(): TextCardLayoutType {
            val layout = TextCardLayoutType(null)
            layout.mName = TextCardLayoutTypeName_YYV
            layout.mTextOrientation = TextOrientationType_Vertical
            layout.mFontType = YanFontManager.firstFontId()
            layout.mTopImageType = TopImageType_FULL
            layout.mTextAlign = TextAlignType_CENTER
            layout.setForceImage(true)
            return layout
        }


        fun textCardLayoutForTopicComment(): TextCardLayoutType {
            val layout = TextCardLayoutType(null)
            layout.mName = TextCardLayoutTypeName_YYH
            layout.mTopImageType = TopImageType_RECT
            layout.mTextOrientation = TextOrientationType_Horizontal
            layout.mFontType = YanFontManager.firstFontId()
            layout.mTextAlign = TextAlignType_LEFT
            return layout
        }


        fun textCardLayoutForHHMCH(): TextCardLayoutType {
            val layout = TextCardLayoutType(null)
            layout.mName = TextCardLayoutTypeName_HWMC
            layout.mTextOrientation = TextOrientationType_Horizontal
            // Font 13 is the value isHWMCFont checks, so for both HWMC presets getHideVDot returns
            // true and setHideVDot does nothing.
            layout.mFontType = 13
            layout.mTopImageType = TopImageType_FULL
            layout.mTextAlign = TextAlignType_LEFT
            // Stored as "1.86" and read back by getTextSizeRatio.
            layout.updateTextSizeRatio(HWMCDefaultFontRatio)
            return layout
        }

        fun textCardLayoutForHHMCV(): TextCardLayoutType {
            val layout = TextCardLayoutType(null)
            layout.mName = TextCardLayoutTypeName_HWMC
            layout.mTextOrientation = TextOrientationType_Vertical
            layout.mFontType = 13
            layout.mTopImageType = TopImageType_FULL
            layout.mTextAlign = TextAlignType_Right
            layout.updateTextSizeRatio(HWMCDefaultFontRatio)
            return layout
        }

        fun textCardLayoutForZT(): TextCardLayoutType {
            val layout = TextCardLayoutType(null)
            layout.mName = TextCardLayoutTypeName_ZT
            layout.mTextOrientation = TextOrientationType_Horizontal
            layout.mFontType = YanFontManager.firstFontId()
            layout.mTopImageType = TopImageType_ZT
            layout.mTextAlign = TextAlignType_LEFT
            return layout
        }

        fun isZTLayout(layout: TextCardLayoutType?): Boolean {
            // Either the zt name or the ZT top image type is enough; a null layout gives false
            // because both safe-call comparisons are against null.
            return layout?.mName == TextCardLayoutTypeName_ZT
                    || layout?.mTopImageType == TopImageType_ZT
        }

    }

    // For example, "yyv_0_0_2_1" gives name yyv, ROUND top image, vertical text, font 2 and LEFT
    // alignment. Parts two to five must be integers, because toInt throws otherwise, and fields
    // assigned before the failing part keep their new values.
    fun parseLayoutString(layoutString: String?) {
        if (layoutString == null) {
            return
        }
        // 格式: 名称_顶图类型_文字方向_字体_对齐[_参数JSON]
        val split = layoutString.split("_")
        if (split.size < 5) {
            return
        }
        mName = split[0]
        mTopImageType = split[1].toInt()
        mTextOrientation = split[2].toInt()
        mFontType = split[3].toInt()
        mTextAlign = split[4].toInt()
        if (split.size >= 6) {
            val paramsStr = split[5]
            val dic = GsonUtils.gsonInstance.fromJson<HashMap<String, Any>>(paramsStr, object : TypeToken<HashMap<String, Any>>() {}.type)
            // When a JSON part is present, the old params are always cleared; an empty map such as
            // "{}" leaves them empty instead of replacing them.
            this.params.clear()
            if (dic.size > 0) {
                params = dic
            }
        }
    }

    override fun toString(): String {
        // Produces the format parseLayoutString reads. For example, the topic comment preset with
        // no params gives "yyh_1_1_<font id>_1".
        var resultString = "${mName}_${mTopImageType}_${mTextOrientation}_${mFontType}_${mTextAlign}"
        if (params.size > 0) {
            val paramsString = GsonUtils.gsonInstance.toJson(params)
            if (paramsString != null && paramsString.isNotEmpty()) {
                resultString += "_$paramsString"
            }
        }
        return resultString
    }

    fun getWebFontName(): String {
        return YanFontManager.fontStringForFontId(mFontType)
    }

    fun switchTopImageType(): String {
        // FULL, ZT and HWMC layouts are left unchanged and return an empty label.
        if (mTopImageType == TopImageType_FULL) {
            return ""
        }
        if (mTopImageType == TopImageType_ZT) {
            return ""
        }
        if (mName == TextCardLayoutTypeName_HWMC) {
            return ""
        }
        val indexOf = topImageShapeArray.indexOf(mTopImageType)
        var nextIndexOf = 0

        // An unrecognised type resets to the first shape (ROUND). Otherwise the shape advances and
        // wraps, so RECT (1) moves to SQUARE (11) and SQUARE wraps to ROUND.
        if (indexOf < 0) {
            nextIndexOf = 0
            mTopImageType = topImageShapeArray[nextIndexOf]
        } else {
            nextIndexOf = indexOf + 1
            if (nextIndexOf >= topImageShapeArray.size) {
                nextIndexOf = 0
            }
            mTopImageType = topImageShapeArray[nextIndexOf]
        }
        return topImageShapeStrings[nextIndexOf]
    }

    fun switchFont(): String {
        // Cycles from 0 to 4 and wraps. A font above 4, such as 13, also goes to 0 because it
        // becomes 14. Always returns an empty label.
        mFontType++
        if (mFontType > 4) {
            mFontType = 0
        }
        return ""
    }

    fun switchAlignment(): String {
        // Cycles CENTER (0) to LEFT (1) to RIGHT (2) and back to CENTER, returning the label for
        // the new value.
        mTextAlign++
        if (mTextAlign > 2) {
            mTextAlign = 0
        }
        return if (mTextAlign == 0) {
            "居中"
        } else if (mTextAlign == 2) {
            "居右"
        } else {
            "居左"
        }
    }

    fun getImageRatio(): Float {
        // The ZT check comes first, so a zt-named layout gets its ratio whatever its top image
        // type. ROUND, SQUARE and FULL all fall to 1.0.
        return if (isZTLayout(this)) {
            0.555555556f
        } else if (mTopImageType == TopImageType_RECT) {
            1.7777778f
        } else {
            1.0f
        }
    }

    fun hideOperationBar(): Boolean {
        // Only the exact string "1" counts, and no method in this class sets this key, so it can
        // only come from a parsed layout string.
        return params[CLParam_HideOPB] != null && params[CLParam_HideOPB].toString() == "1"
    }

    fun getHideVDot(): Boolean {
        // HWMC font layouts always report the dot as hidden, whatever params holds.
        if (isHWMCFont()) {
            return true
        }
        return params[TCLHideVDot] != null && params[TCLHideVDot].toString() == "1"
    }

    fun setHideVDot(hide: Boolean) {
        // Writes are ignored for the HWMC font, so params never gain the key there.
        if (isHWMCFont()) {
            return
        }
        params[TCLHideVDot] = (if (hide) "1" else "0")
    }

    fun isHWMCFont(): Boolean {
        return mFontType == 13
    }
}

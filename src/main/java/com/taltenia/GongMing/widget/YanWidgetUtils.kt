/*
 * Shared helpers for the home-screen widgets. getWidgetSizeAndPadding reads a widget's size
 * options, converts dp to pixels and adjusts some aspect ratios. Its width, height and padding
 * then feed calcMaxLine and getBgRoundBgImage, which renders a WidgetBgView off screen into a
 * rounded background bitmap. forceRefreshWidget sends an update broadcast to each placed provider
 * class. The remaining helpers parse colour pairs, check MIUI widget support through a content
 * provider, read login and VIP flags from MMKV, and recycle bitmaps.
 */
package com.taltenia.GongMing.widget

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast

import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.MMKVUtils
import com.taltenia.GongMing.Utils.ProcessUtil
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.YanRomUtils
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import bramenix.kyle.library_third.context.ContextUtils

object YanWidgetUtils {

    /**
     * Uses the theme-aware overload on API 21 and above; a null context yields null.
     */
    fun getDrawable(resId: Int, context: Context?): Drawable? {
        if (null != context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.resources.getDrawable(resId, context.theme)
            } else {
                return context.resources.getDrawable(resId)
            }
        }
        return null
    }

    /**
     * Only writes log lines, the second one only when a context is given; no toast is shown.
     */
    fun showRefreshErrorToast(context: Context?) {
        LogUtils.i("widget网络错误1")
        context?.let {
            LogUtils.i("widget网络错误2")
        }
    }

    /**
     * Acts only in debug widget mode with a non-null context, and logs the text along with the
     * current process name.
     */
    fun showToast(text: String, context: Context?) {
        if (context != null && YanWidgetProvider.DEBUG_WIDGET) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            showLog(text + " 【P】" + ProcessUtil.getCurrentProcessName(context))
        }
    }

    fun showLog(text: String) {
        if (YanWidgetProvider.DEBUG_WIDGET) {
            Log.i("BrameNixWidget", text)
        }
    }
}

// 小组件手动刷新间隔
val YanWidgetHandRefreshInterval = 800

val YanWidgetType_Auto = 0
val YanWidgetType_Custom = 1

val SPKey_Widget_HasLogined = "SPKey_Widget_HasLogined"
val SPKey_Widget_IsVip = "SPKey_Widget_IsVip"

// 强制刷新时标记账号已切换
val Extra_AccountChanged = "Extra_AccountChanged"

// MIUI 小组件刷新广播
val MIUIWidgetUpdateAction = "miui.appwidget.action.APPWIDGET_UPDATE"

// 圆角背景小组件 padding 单位 dp
val WidgetBgViewPadding_Mi = 0
val WidgetBgViewPadding_HuaWei = 0


/**
 * Refreshes all three provider classes, but only the first receives the account-changed flag.
 */
fun forceRefreshWidget(context: Context, accountChanged: Boolean = false) {
    forceRefreshWidget(context, YanWidgetProvider::class.java, accountChanged)
    forceRefreshWidget(context, Yan43WidgetProvider::class.java)
    forceRefreshWidget(context, YanWidgetProvider_Custom::class.java)
}



/**
 * Broadcasts ACTION_APPWIDGET_UPDATE directly to clazz with every placed instance id. When no
 * instance is placed, nothing is sent.
 */
fun forceRefreshWidget(context: Context, clazz: Class<*>, accountChanged: Boolean = false) {
    val intent = Intent(context, clazz)
    intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    // The component name is built from the app context; only its package and the class matter for
    // the id lookup.
    val widgetComponentName = ComponentName(ContextUtils.appContext, clazz)
    val widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(widgetComponentName)
    if (widgetIds == null || widgetIds.isEmpty()) {
        return
    }
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
    // 设置一下账号类型
    if (accountChanged) {
        intent.putExtra(Extra_AccountChanged, true)
    }
    context.sendBroadcast(intent)
}

/**
 * Uses the same id lookup as forceRefreshWidget; true when at least one instance is placed.
 */
fun isWidgetExsist(context: Context, clazz: Class<*>): Boolean {
    val widgetComponentName = ComponentName(ContextUtils.appContext, clazz)
    val widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(widgetComponentName)
    return widgetIds != null && widgetIds.isNotEmpty()
}

// 华为，小米MIUI下圆角小组件背景图
fun getBgRoundBgImage(
    widgetWidth: Int,
    widgetHeight: Int,
    context: Context?,
    appWidgetManager: AppWidgetManager?,
    appWidgetId: Int,
    bgImage: Any?,// 支持bitmap和drawable
): Bitmap? {
    // Stays null when the context is null.
    var roundBitmap: Bitmap? = null
    if (context != null) {
        val widgetBgView = WidgetBgView(context)
        widgetBgView.isWidgetCropView = true
        // Despite its name this holds pixels; with both padding constants at 0, it is 0 on every
        // ROM.
        var paddingDp = 0
        if (YanRomUtils.isMiui()) {
            paddingDp =
                (WidgetBgViewPadding_Mi * context.resources.displayMetrics.density).toInt()
        } else if (YanRomUtils.isEmui()) {
            paddingDp =
                (WidgetBgViewPadding_HuaWei * context.resources.displayMetrics.density).toInt()
        }
        widgetBgView.view?.setPadding(paddingDp, paddingDp, paddingDp, paddingDp)

        // Images that are neither a Drawable nor a Bitmap leave the background image empty.
        if (bgImage is Drawable) {
            widgetBgView.fillData("", "", bgImage)
        } else if (bgImage is Bitmap) {
            widgetBgView.fillData("", "", bgImage)
        }
        // Plain pixel counts passed to measure carry no mode bits, so they act as unspecified
        // specs bounded by the screen sides.
        val metrics = context.applicationContext.resources.displayMetrics
        val width = min(metrics.widthPixels, metrics.heightPixels)
        val height = max(metrics.widthPixels, metrics.heightPixels)
        widgetBgView.setWidgetHeight(widgetHeight)
        // At density 3 a 900 px widget width becomes 912 px.
        widgetBgView.setWidgetWidth(widgetWidth + (4 * context.resources.displayMetrics.density).toInt())// 宽度额外加 4dp
        widgetBgView.measure(width, height)
        widgetBgView.layout(0, 0, width, height)
        // The returned bitmap belongs to the inner view's drawing cache and is sized to that
        // view's laid-out bounds.
        widgetBgView.isDrawingCacheEnabled = true
        widgetBgView.view?.isDrawingCacheEnabled = true
        roundBitmap = widgetBgView.view?.getDrawingCache(true)
    }
    return roundBitmap
}

// 获取widget高度
fun getWidgeHeightPix(context: Context, appWidgetId: Int): Int {
    val options = AppWidgetManager.getInstance(context)
    var maxHeightDp = 0
    maxHeightDp = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        options.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0)
    } else {
        options.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0)
    }
    val widgetHeightPix = (maxHeightDp * context.resources.displayMetrics.density).toInt()
    if (YanWidgetProvider.DEBUG_WIDGET) {
        Log.i("BrameNixWidget", "maxHeightDp : ${options.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0)}  minHeight: ${options.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0)}")
        Log.i("BrameNixWidget", "getWidgeHeightPix : $widgetHeightPix   screenHeight : ${UIUtils.screenHeight}")
    }
    return widgetHeightPix
}

/**
 * Portrait reads the min width option and landscape the max width; the result is truncated to
 * whole pixels.
 */
fun getWidgetWidthPix(context: Context, appWidgetId: Int): Int {
    val options = AppWidgetManager.getInstance(context)
    var maxWidthDp = 0
    maxWidthDp = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        options.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0)
    } else {
        options.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0)
    }
    val widgetWidthPix = (maxWidthDp * context.resources.displayMetrics.density).toInt()
    if (YanWidgetProvider.DEBUG_WIDGET) {
        Log.i("BrameNixWidget", "maxWidthDp : ${options.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0)}  minWidth : ${options.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0)}")
        Log.i("BrameNixWidget", "getWidgetWidthPix : $widgetWidthPix   screenWidth : ${UIUtils.screenWidth}")
    }
    return widgetWidthPix
}
// 判断是否是安卓S+ 的 widget 自动圆角
// 系统版本大于等于 31，vivo 手机自动圆角
fun isAutoRoundWidget(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (YanRomUtils.isVivo()) {
            return true
        }
    }
    return false
}

/**
 * Returns a list of width, height and top/bottom padding, in pixels. When corners are rounded
 * automatically or the width is 0, it returns the raw sizes with padding 0.
 */
fun getWidgetSizeAndPadding(context: Context, appWidgetId: Int, isAutoRoundCorner: Boolean): ArrayList<Int> {
    var widgetWidth = getWidgetWidthPix(context, appWidgetId)
    var widgetHeight: Int = getWidgeHeightPix(context, appWidgetId)
    if (YanWidgetProvider.DEBUG_WIDGET) {
        // 打印系统默认的小组件 padding
        val widgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context, ComponentName(context, YanWidgetProvider::class.java), Rect(0, 0, 0, 0))
        Log.i("BrameNixWidget", "小组件的padding！！：" + "{" +
            "top:" + widgetPadding.top + "," +
            "bottom:" + widgetPadding.bottom + "," +
            "left:" + widgetPadding.left + "," +
            "right:" + widgetPadding.right +
            "}")
    }
    var calTopBottomPading = 0
    if (!isAutoRoundCorner && widgetWidth > 0) {
        // Example: 990x600 gives a ratio of about 0.606, which falls in the first band. The height
        // becomes 990 × 0.52 = 514 with 8 dp padding. The other bands change only the padding.
        val widgetRatio = widgetHeight.toFloat() / widgetWidth.toFloat()
        // 需要修正的宽高比，为 0 时不修改高度
        var newRatio = 0f
        // 以下几种宽高比需要微调
        if (widgetRatio.toDouble() in 0.6..0.61) {
            newRatio = 0.52f
            calTopBottomPading = UIUtils.dip2Px(8)
        } else if (widgetRatio.toDouble() in 0.6748..0.6749) {
            calTopBottomPading = UIUtils.dip2Px(10)
        } else if (widgetRatio.toDouble() in 0.4791..0.4792) {
            calTopBottomPading = UIUtils.dip2Px(8)
        } else if (widgetRatio.toDouble() in 0.69..0.691) {
            calTopBottomPading = UIUtils.dip2Px(8)
        }
        if (YanWidgetProvider.DEBUG_WIDGET) {
            Log.i("BrameNixWidget", "小组件宽高ratio：$widgetRatio")
            Log.i("BrameNixWidget", "新的ratio：$newRatio")
            Log.i("BrameNixWidget", "小组件TBPadding： $calTopBottomPading")
        }
        if (YanWidgetProvider.DEBUG_WIDGET) {
            // 调试时可通过本地存储覆盖宽高比
            val debugRatio = MMKVUtils.getInstance(context).decodeFloat(YanWidgetProvider.SPKEY_DEBUGWIDGETRATIO, 0f)
            if (debugRatio > 0) {
                newRatio = debugRatio
                Log.i("BrameNixWidget", "调试修改ratio : $debugRatio")
            }
        }
        if (newRatio > 0) {
            widgetHeight = (widgetWidth * newRatio).toInt()
        }
        // 如果widgetWidth 大于屏幕宽度，需要调整一下
        if (widgetWidth > UIUtils.screenWidth && UIUtils.screenWidth > 500) {
            widgetWidth = UIUtils.screenWidth - UIUtils.dip2Px(25) * 2
            Log.i("BrameNixWidget", "修改widget宽度为 : " + widgetWidth + "   screenWidth : " + UIUtils.screenWidth)

        }
    }
    return arrayListOf(widgetWidth, widgetHeight, calTopBottomPading)
}

// 根据小组件高度和字号计算最大行数
fun calcMaxLine(heightInPix: Int, context: Context?, barValue: Int): Int {
    var maxLines = 13
    val calHeight = pixToDP(heightInPix, context)
    // The ratio is the default bar value divided by the current one, so a larger text size gives
    // fewer lines. Bar values below 0.01, including 0 and negatives, become 0.1 to avoid dividing
    // by zero.
    val contentBarValue = YanWidgetProvider.barValueFromContentSize(YanWidgetProvider.defaultContentTextSize)
    var barValueFloat = barValue.toFloat()
    if (barValueFloat < 0.01) {
        barValueFloat = 0.1f
    }
    val calTextRatio = contentBarValue / barValueFloat
    if (YanWidgetProvider.DEBUG_WIDGET) {
        Log.i("Widget calHeight : ", calHeight.toString())
        Log.i("Widget calTextRatio : ", calTextRatio.toString())
    }

    // MIUI 小组件单独计算
    if (isMiuiWidgetSupported(context)) {
        when {
            calHeight <= 0 -> return 3
            calHeight < 164 -> {
                maxLines = (3 * calTextRatio).roundToInt()
                if (maxLines > 3) {
                    maxLines = 3
                }
            }

            calHeight <= 220 -> {
                maxLines = (4 * calTextRatio).roundToInt()
                if (maxLines > 4) {
                    maxLines = 4
                }
            }
            // Caps the count at 11, and heights above 340 dp are also raised to at least 9 lines.
            calHeight < 350 -> {
                maxLines = (11 * calTextRatio).roundToInt()
                if (maxLines > 11) {
                    maxLines = 11
                }
                if (calHeight > 340) {
                    if (maxLines < 9) {
                        maxLines = 9
                    }
                }
            }

            else -> {
                // Heights of 350 dp and more are kept between 9 and 13 lines.
                maxLines = (13 * calTextRatio).roundToInt()
                if (maxLines > 13) {
                    maxLines = 13
                }
                if (maxLines < 9) {
                    maxLines = 9
                }
            }
        }
        if (YanWidgetProvider.DEBUG_WIDGET) {
            Log.i("Widget calLines : ", maxLines.toString())
        }
        return maxLines
    } else {
        when {
            calHeight <= 0 -> return 4
            calHeight < 100 -> return 1
            calHeight < 210 -> {
                // Adding 0.5 before truncating rounds half up. With a ratio of 1 this gives 4, and
                // the result is clamped to 3..5.
                maxLines = (4 * calTextRatio + 0.5).toInt()
                if (maxLines > 5) {
                    maxLines = 5
                } else if (maxLines < 3) {
                    maxLines = 3
                }
            }
            calHeight < 320 -> {
                maxLines = (8 * calTextRatio).roundToInt()
                if (maxLines > 8) {
                    maxLines = 8
                }
            }
            // A 330 dp widget with a ratio of 1 gets 12 lines. Heights above 368 dp get 100, which
            // leaves the text effectively unlimited.
            calHeight <= 368 -> {
                maxLines = (12 * calTextRatio).roundToInt()
                if (maxLines > 13) {
                    maxLines = 13
                }
            }
            else -> maxLines = 100
        }
        if (YanWidgetProvider.DEBUG_WIDGET) {
            Log.i("Widget calLines : ", maxLines.toString())
        }
        return maxLines
    }
}


/**
 * Truncates toward zero. A null context or a non-positive density returns 0, which calcMaxLine
 * treats as an unknown height.
 */
fun pixToDP(pix: Int, context: Context?): Int {
    return if (context != null && context.resources.displayMetrics.density > 0.0) (pix / context.resources.displayMetrics.density).toInt()
    else 0
}

/**
 * Truncates toward zero and returns 0 without a context.
 */
fun DipToPix(dip: Int, context: Context?): Int {
    return if (context != null) (dip * context.resources.displayMetrics.density).toInt() else 0
}

/**
 * "#0000ff,#00ff00" yields blue and green. Null input, no comma, or any part count other than two
 * keeps white and black. An unparsable part throws from Color.parseColor.
 */
fun parseColorPattern(colorPattern: String?): ArrayList<Int> {
    var colors = arrayListOf(
        Color.WHITE,
        Color.BLACK
    )
    // 颜色格式为：“#0000ff,#00ff00” 或者没有#号
    if (colorPattern != null) {
        if (colorPattern.contains(",") == true) {
            val colorStringArr = colorPattern.split(",")
            if (colorStringArr.size == 2) {
                val color1 = colorWithString(colorStringArr[0])
                val color2 = colorWithString(colorStringArr[1])
                colors = arrayListOf(color1, color2)
            }
        }
    }
    return colors
}

/**
 * Removes every "#" and "0x" and then prefixes one "#", so "0xff0000" becomes "#ff0000". Spaces
 * are not trimmed and reach parseColor unchanged.
 */
fun colorWithString(colorString: String?): Int {
    return if (colorString != null) {
        val color = colorString.replace("#", "").replace("0x", "")
        Color.parseColor("#$color")
    } else Color.WHITE
}

/**
 * Asks the MIUI assistant's provider through call. A null context, a missing provider result or
 * any exception gives false.
 */
fun isMiuiWidgetSupported(context: Context?): Boolean {
    val uri: Uri = Uri.parse("content://com.miui.personalassistant.widget.external")
    return try {
        val bundle = context?.contentResolver?.call(uri, "isMiuiWidgetSupported", null, null)
        bundle != null && bundle.getBoolean("isMiuiWidgetSupported")
    } catch (e: java.lang.Exception) {
        false
    }
}
/**
 * A null context or an unset key gives false.
 */
fun hasLogined(context: Context?): Boolean {
    return context?.let {
        MMKVUtils.getInstance(it).decodeBool(SPKey_Widget_HasLogined, false)
    } ?: false
}

fun isVip(context: Context?): Boolean {
    return context?.let {
        MMKVUtils.getInstance(it).decodeBool(SPKey_Widget_IsVip, false)
    } ?: false
}

/**
 * Recycles only a live bitmap; any exception from recycle is swallowed.
 */
fun releaseBitmap(bitmap: Bitmap?) {
    try {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    } catch (e: Exception) {
    }
}

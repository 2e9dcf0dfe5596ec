package com.taltenia.GongMing.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.widget.Toast

import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.ProcessUtil

object YanWidgetUtils {

    fun getDrawable(resId: Int, context: Context?): Drawable? {
        if (null != context) {
            // The theme-aware overload exists only from Lollipop; older versions use the
            // single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.resources.getDrawable(resId, context.theme)
            } else {
                return context.resources.getDrawable(resId)
            }
        }
        // A null context gives null instead of failing.
        return null
    }

    fun showRefreshErrorToast(context: Context?) {
        LogUtils.i("widget网络错误1")
        context?.let {
            LogUtils.i("widget网络错误2")
        }
    }

    fun showToast(text: String, context: Context?) {
        // Toasts and logs appear only when DEBUG_WIDGET is set; the process name shows which
        // process raised them.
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

/*
 * Builds toasts from the custom toast layout, placed at the bottom and lifted by one sixth of the
 * display height. Only the latest toast is kept, and building a new one cancels the previous one.
 * The caller must still call show().
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

object YYToast {
    private var curToast: Toast? = null
    fun makeText(context: Context, text: String, duration: Int): Toast {
        curToast?.cancel()
        curToast = null

        val toast = Toast(context)
        val toastView = LayoutInflater.from(context).inflate(R.layout.ui_toast, null)
        val tvText = toastView.findViewById<TextView>(R.id.tv_toast_text)
        tvText?.text = text
        toast.setGravity(Gravity.BOTTOM, 0, UIUtils.getDisplayHeight().div(6))
        toast.view = toastView
        toast.duration = duration

        curToast = toast
        return toast
    }
}

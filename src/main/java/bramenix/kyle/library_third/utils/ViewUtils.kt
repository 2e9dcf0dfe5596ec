/*
 * Small view helpers based on the application context: converting dp to pixels, hiding the soft
 * keyboard, reading the status bar height and reading the screen width.
 */
package bramenix.kyle.library_third.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import bramenix.kyle.library_third.context.ContextUtils

object ViewUtils {

    fun dip2px(dip: Float): Int {
        val density = ContextUtils.getAppContext().resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (dip * density + 0.5f).toInt()
    }

    fun hideInputMethod(editText: EditText?) {
        editText ?: return
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun getStatusBarHeight(): Int {
        val resources = ContextUtils.getAppContext().resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Reads the platform's status_bar_height dimension. getIdentifier returns 0 when no such
        // resource exists, and the result is then 0.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    fun getScreenWidth(): Int = ContextUtils.getAppContext().resources.displayMetrics.widthPixels
}

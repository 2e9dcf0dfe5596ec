/*
 * Answers whether the device runs Android 9 (API level 28, P) or newer.
 */
package bramenix.kyle.library_third.utils

import android.os.Build

object APIUtils {

    fun isAndroidP(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}

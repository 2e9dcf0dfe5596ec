/*
 * Gives access to the package manager, the telephony manager and the content resolver of the
 * application context. Each one is fetched again on every access rather than cached, so
 * ContextUtils must be set up before any of them is used.
 */
package bramenix.kyle.library_third.utils

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import bramenix.kyle.library_third.context.ContextUtils

/**
 * The system services of the application context.
 */
object SystemManager {

    val packageManager: PackageManager
        get() = ContextUtils.getAppContext().packageManager

    val telephonyManager: TelephonyManager
        get() = ContextUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    fun getContentResolver(): ContentResolver = ContextUtils.getAppContext().contentResolver
}

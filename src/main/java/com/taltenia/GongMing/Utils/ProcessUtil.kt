/*
 * Finds the name of the running process, trying the platform call first, then the activity
 * manager's process list, then the process's cmdline file.
 */
package com.taltenia.GongMing.Utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File

object ProcessUtil {

    /**
     * 当前进程名（如 "包名" 或 "包名:xxx"），取不到返回 null
     */
    fun getCurrentProcessName(context: Context?): String? {
        // From API 28 the framework reports the name directly, so neither the context nor any
        // lookup is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        val pid = Process.myPid()
        // On older versions, the running processes are scanned for this pid; a null context skips
        // straight to the /proc fallback.
        val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        am?.runningAppProcesses?.firstOrNull { it.pid == pid }?.let { return it.processName }
        return try {
            // cmdline holds NUL-separated arguments; trimming control characters and NULs from the
            // ends leaves the name, and an empty result becomes null.
            File("/proc/$pid/cmdline").readText().trim { it <= ' ' || it == '\u0000' }.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }
}

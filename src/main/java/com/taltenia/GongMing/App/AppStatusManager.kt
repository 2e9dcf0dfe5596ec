/*
 * Holds a global app status that starts as force-killed (-1), with 2 marking normal.
 */
package com.taltenia.GongMing.App

val YYAPP_STATUS_FORCE_KILLED = -1
val YYAPP_STATUS_NORMAL = 2
object AppStatusManager {
    var appStatus = YYAPP_STATUS_FORCE_KILLED//应用的状态
}

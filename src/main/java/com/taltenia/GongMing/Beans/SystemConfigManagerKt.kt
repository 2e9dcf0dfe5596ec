/*
 * Key names for SystemConfigManager entries, reached from Java as getters on
 * SystemConfigManagerKt. The strings, not the names, are the stored keys, so changing one leaves
 * values saved under the old string unreachable.
 */
@file:JvmName("SystemConfigManagerKt")

package com.taltenia.GongMing.Beans

val SysConf_LastCheckNoticeTime = "SysConf_LCNTime"
val SysConf_HasShowHint_DetailPage = "SysConf_HasShowHint_DetailPage"
val SysConf_HasShowHint_EditBook = "SysConf_HSH_EditBook"
val SysConf_HasShowHint_ClickComment = "SysConf_HasShowHint_ClickComment"
val SysConf_HasShowHint_SwipeDeleteComment = "SysConf_HasShowHint_SwipeDeleteComment"
val SysConf_HasShowHint_FollowMe = "SysConf_HasShowHint_FollowMe"
val SysConf_SquareTab = "SysConf_SquareTab"
val SysConf_HasShowDot_Edit= "SysConf_HasShowDot_Edit"
val SysConf_NightMode = "SysConf_NightMode"
val SysConf_FontSize = "SysConf_FontSize"

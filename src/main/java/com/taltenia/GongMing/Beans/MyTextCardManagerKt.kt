/*
 * Preference key prefix; MyTextCardManager appends "_" and the uid.
 */
package com.taltenia.GongMing.Beans

public val SPKey_SyncFinish_Prefix = "SPKey_SyncFinish_Prefix"

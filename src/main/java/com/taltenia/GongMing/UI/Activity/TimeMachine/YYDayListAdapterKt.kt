/*
 * Shared date formatters for month labels, day-cell headers and day numbers, using the default
 * locale.
 */
@file:JvmName("YYDayListAdapterKt")

package com.taltenia.GongMing.UI.Activity.TimeMachine

import java.text.SimpleDateFormat

val monthListDf = SimpleDateFormat("M月")
val dayListYearDf = SimpleDateFormat("yyyy MMM EEEE")
val dayListDayDf = SimpleDateFormat("d")

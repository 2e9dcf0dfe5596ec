/*
 * Pixel gap between product cells, converted once from 12 dp.
 */
@file:JvmName("YanProductListAdapterKt")

package com.taltenia.GongMing.UI.Activity.Find

import com.taltenia.GongMing.Utils.UIUtils

val yanProductListGap = UIUtils.dip2Px(12)

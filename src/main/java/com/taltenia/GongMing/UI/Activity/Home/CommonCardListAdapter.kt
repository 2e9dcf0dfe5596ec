package com.taltenia.GongMing.UI.Activity.Home

import android.graphics.drawable.Drawable
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

/**
 * Shared by every card holder and resolved once, on first use of these top-level values.
 */
val cardViewRightMargin = UIUtils.getDimentionInPixel(R.dimen.v_short_cardview_rightmargin)
val cardViewLeftMargin = UIUtils.getDimentionInPixel(R.dimen.v_short_cardview_leftmargin)

var cardNightShadowDrawable:Drawable?=null

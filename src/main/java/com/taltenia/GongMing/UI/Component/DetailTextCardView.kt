package com.taltenia.GongMing.UI.Component

import android.graphics.drawable.Drawable

/**
 * These are top-level, so every DetailTextCardView shares them.
 */
var likeBtnDrawable: Drawable? = null
var likeBtnDrawable_night: Drawable? = null
var likeFullBtnDrawable_night: Drawable? = null
var likeFullBtnDrawable: Drawable? = null
/**
 * This is nullable, so unset differs from false.
 */
var hasShowShareBtnHint: Boolean? = null

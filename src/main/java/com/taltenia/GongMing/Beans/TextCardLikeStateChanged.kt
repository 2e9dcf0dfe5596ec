/*
 * Names the text card whose like state has just changed.
 */
package com.taltenia.GongMing.Beans

data class TextCardLikeStateChanged(val textCard: BaseTextCard)

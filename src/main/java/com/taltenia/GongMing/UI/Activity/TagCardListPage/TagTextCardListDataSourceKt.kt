/*
 * Defines the two list-style codes, horizontal 0 and vertical 1, exposed through getter functions.
 */
@file:JvmName("TagTextCardListDataSourceKt")

package com.taltenia.GongMing.UI.Activity.TagCardListPage

private val TagListStyle_Horizontal = 0

private val TagListStyle_Vertical = 1

fun getTagListStyle_Horizontal(): Int = TagListStyle_Horizontal

fun getTagListStyle_Vertical(): Int = TagListStyle_Vertical

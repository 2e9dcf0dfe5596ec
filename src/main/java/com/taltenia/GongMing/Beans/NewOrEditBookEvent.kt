package com.taltenia.GongMing.Beans

/**
 * One event type covers both a newly created book and an edited one.
 */
data class NewOrEditBookEvent(val book: Book)

/*
 * Immutable event value holding one integer, compared by value.
 */
package com.taltenia.GongMing.Beans

data class BindPhoeneEvent(val i: Int)

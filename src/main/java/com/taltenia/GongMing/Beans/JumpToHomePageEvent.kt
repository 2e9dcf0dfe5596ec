/*
 * Immutable data class holding one Int; equality and hashing compare that value.
 */
package com.taltenia.GongMing.Beans

data class JumpToHomePageEvent( val hashcode: Int)

/*
 * Immutable event value holding one integer named hashcode, compared by value.
 */
package com.taltenia.GongMing.Beans

data class CMDChangedEvent(val hashcode: Int)

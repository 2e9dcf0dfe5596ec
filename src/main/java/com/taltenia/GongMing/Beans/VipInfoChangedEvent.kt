/*
 * Immutable event value holding a single Int, i.
 */
package com.taltenia.GongMing.Beans

data class VipInfoChangedEvent(val i:Int)

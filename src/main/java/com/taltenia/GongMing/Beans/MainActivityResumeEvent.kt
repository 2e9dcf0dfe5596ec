/*
 * Immutable data class holding one Long, with value-based equals, hashCode and copy.
 */
package com.taltenia.GongMing.Beans

data class MainActivityResumeEvent(val interval:Long)

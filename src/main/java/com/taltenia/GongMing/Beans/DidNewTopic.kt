/*
 * Immutable value carrying one BaseTextCard in its topic field.
 */
package com.taltenia.GongMing.Beans

data class DidNewTopic (val topic:BaseTextCard)

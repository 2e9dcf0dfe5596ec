/*
 * Immutable value carrying one BaseTextCard in its topic field.
 */
package com.taltenia.GongMing.Beans

data class DidEditTopic (val topic:BaseTextCard)

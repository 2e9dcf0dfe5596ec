/*
 * Immutable event value holding one BaseTextCard reference.
 */
package com.taltenia.GongMing.Beans

data class CollectTextCardEvent(val textCard: BaseTextCard)

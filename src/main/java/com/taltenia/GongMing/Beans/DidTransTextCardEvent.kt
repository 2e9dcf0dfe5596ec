/*
 * Value holding one BaseTextCard; data class equality compares that card.
 */
package com.taltenia.GongMing.Beans

data class DidTransTextCardEvent (val textCard:BaseTextCard)

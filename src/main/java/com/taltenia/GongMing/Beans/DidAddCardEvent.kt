/*
 * Value holding one BaseTextCard; data class equality compares that card.
 */
package com.taltenia.GongMing.Beans

data class DidAddCardEvent (val textCard:BaseTextCard)

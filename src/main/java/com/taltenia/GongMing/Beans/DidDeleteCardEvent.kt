/*
 * Value holding one BaseTextCard; equality and hashCode follow that card.
 */
package com.taltenia.GongMing.Beans

data class DidDeleteCardEvent (val textCard:BaseTextCard)

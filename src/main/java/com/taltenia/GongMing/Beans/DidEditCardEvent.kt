/*
 * Single-field data class wrapping one BaseTextCard, compared by that card.
 */
package com.taltenia.GongMing.Beans

data class DidEditCardEvent (val textCard:BaseTextCard)

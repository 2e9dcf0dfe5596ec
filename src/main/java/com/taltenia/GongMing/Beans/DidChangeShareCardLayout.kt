/*
 * Immutable wrapper around one BaseTextCard, with generated equals, hashCode and copy.
 */
package com.taltenia.GongMing.Beans

data class DidChangeShareCardLayout (val textCard: BaseTextCard)

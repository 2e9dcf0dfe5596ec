/*
 * Implementers reapply their appearance whenever a caller invokes refreshSkin.
 */
package com.taltenia.GongMing.Beans

interface SkinInterface{
    fun refreshSkin()
}

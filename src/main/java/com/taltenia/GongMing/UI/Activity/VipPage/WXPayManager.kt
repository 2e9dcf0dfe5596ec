/*
 * Singleton object with one createOrder call that takes a VipFeatureItem.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

object WXPayManager {

    public fun createOrder(featureItem: VipFeatureItem){
    }

}

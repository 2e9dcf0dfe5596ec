/*
 * Holds the icon and title views of one feature row and the position last bound to it, and fills
 * both views from a VipFeatureItem; the description is not shown.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.taltenia.GongMing.R

class VipFeatureItemViewHolder(view: View){
    var index:Int = 0

    private val imageView : ImageView? = view.findViewById<ImageView>(R.id.yy_feature_item_image)
    private val titleView : TextView? = view.findViewById<TextView>(R.id.yy_feature_item_titleview)

    fun fillData(featureItem:VipFeatureItem){
        imageView?.setImageResource(featureItem.resourceId)
        titleView?.text = featureItem.title
    }
}

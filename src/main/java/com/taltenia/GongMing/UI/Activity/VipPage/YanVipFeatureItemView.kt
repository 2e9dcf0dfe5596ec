/*
 * A small tile that shows one VipFeatureItem as an image above a title. It wraps its content in
 * both directions, and fillData keeps the item in featureItem so callers can read back which
 * feature a tile shows.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

import kotlinx.android.synthetic.main.ui_vip_feature_item.view.*

class YanVipFeatureItemView : FrameLayout {

    private var titleView: TextView ?= null
    private var imageView: ImageView ?= null


    var featureItem: VipFeatureItem ?= null
    var index : Int = 0

    constructor(context: Context) : super(context)
    {
        commonInit()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    {
        commonInit()
    }

    private fun commonInit()
    {
        val root = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.ui_vip_feature_item, null)
        imageView = root.yy_feature_item_image
        titleView = root.yy_feature_item_titleview

        // The view sets its own wrap-content params. A parent that calls addView(child) without
        // params then uses these params instead of defaults.
        addView(root, LayoutParams(-2, -2))
        layoutParams = ViewGroup.LayoutParams(-2, -2)
    }

    fun fillData(featureItem: VipFeatureItem)
    {
        this.featureItem = featureItem
        imageView?.setImageResource(featureItem.resourceId)
        titleView?.text = featureItem.title
    }

}

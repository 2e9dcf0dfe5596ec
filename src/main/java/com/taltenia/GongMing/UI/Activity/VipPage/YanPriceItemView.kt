/*
 * A single product row holding a title, a description, a price and a buy button, with a separator
 * line below. Colours and the button alpha are set once when the view is built. fillData fills the
 * texts and chooses a layout for the price: the price alone, or the current price followed by a
 * smaller, grey, struck-through original price. The buy button is the only child exposed publicly.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

class YanPriceItemView : FrameLayout {

    private var titleTv: TextView ?= null
    private var descTv: TextView ?= null
    private var priceTv: TextView ?= null
    var buyButtonn: Button ?= null
    private var originPriceTv: TextView ?= null
    private var sepLine: View ?= null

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
        // With a null root, the layout params of the XML root are dropped, so addView supplies
        // full width and wrap-content height.
        val rootView = LayoutInflater.from(context).inflate(R.layout.ui_vip_product_cell, null)
        addView(rootView, ViewGroup.LayoutParams(-1, -2))


        titleTv = rootView.findViewById(R.id.yy_procell_title)            //标题
        descTv = rootView.findViewById(R.id.yy_procell_desc)            //描述
        priceTv = rootView.findViewById(R.id.yy_procell_price)                //当前价格
        buyButtonn = rootView.findViewById(R.id.yy_procell_buy)            //购买按钮
        sepLine = rootView.findViewById(R.id.yy_procell_sep)

        titleTv?.setTextColor(UIUtils.getColor(R.color.basicGray))
        descTv?.setTextColor(UIUtils.getColor(R.color.JoelGray))
        priceTv?.setTextColor(UIUtils.getColor(R.color.basicGray))
        buyButtonn?.alpha = NightImageAlpha()
    }

    fun fillData(title: String?, desc: String?, price: Int?, originPrice: Int?, showSepLine: Boolean)
    {
        titleTv?.text = title
        descTv?.text = desc
        // The original price is shown only when it is non-null and above zero. A null or zero
        // originPrice gives the plain price branch.
        if (originPrice != null && originPrice > 0)
        {
            // Current price followed by the struck-through original price
            val priceStr = "¥" + price + " " + originPrice.toString()
            // The string is split at its single space to find where the original price begins. For
            // example, price 68 and originPrice 98 give "¥68 98" of length 6 and parts ["¥68",
            // "98"], so startIndex = 6 − 2 = 4.
            val priceStrSplit = priceStr.split(" ")
            val priceSpannableString = SpannableString(priceStr)
            val startIndex = priceStr.length - priceStrSplit[1].length
            // All three spans cover only the characters from startIndex to the end, so the current
            // price keeps its normal style.
            priceSpannableString.setSpan(ForegroundColorSpan(UIUtils.getColor(R.color.lightGray)), startIndex, priceStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            priceSpannableString.setSpan(RelativeSizeSpan(0.8f), startIndex, priceStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            priceSpannableString.setSpan(StrikethroughSpan(), startIndex, priceStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            priceTv?.text = priceSpannableString
        }
        else
        {
            priceTv?.text = "¥" + price
        }
        // GONE, rather than INVISIBLE, takes the separator out of layout so that the row shrinks
        // by its height.
        sepLine?.visibility = if (showSepLine) View.VISIBLE else View.GONE
        sepLine?.setBackgroundColor(UIUtils.getColor(R.color.sepLineLightColor))
    }



}

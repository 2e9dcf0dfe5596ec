/*
 * List adapter that turns featureList into rows of the ui_vip_feature_item layout. It reuses
 * inflated rows through a VipFeatureItemViewHolder kept in each view's tag, and reports taps
 * through the onClickItem callback.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils
import org.jetbrains.anko.sdk25.coroutines.onClick

class VipFeatureAdapter(): BaseAdapter() {
    var featureList : ArrayList<VipFeatureItem> = arrayListOf()
    var onClickItem:((VipFeatureItem)->Unit)? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView : View
        val holder : VipFeatureItemViewHolder
        if(convertView == null){
            itemView = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.ui_vip_feature_item,parent,false);
            holder = VipFeatureItemViewHolder(itemView)
            itemView.tag = holder
        }else{
            holder = convertView.tag as VipFeatureItemViewHolder
            itemView = convertView
        }

        // The position is written into the holder on every bind, so a tap on a recycled row looks
        // up its current item rather than the one the row was built for.
        holder.index = position

        // Each bind sets a new listener in place of the old one; a tap does nothing while
        // onClickItem is null.
        itemView.onClick {
            onClickItem?.let {
                val curHolder = itemView.tag as VipFeatureItemViewHolder
                it(featureList[curHolder.index])
            }
        }

        val data = getItem(position) as VipFeatureItem?
        data?.let {
            holder.fillData(it)
        }
        return itemView
    }

    /**
     * Positions past the end fall back to the first item.
     */
    override fun getItem(position: Int): Any? {
        if(position < featureList.size){
            return featureList[position]
        }else{
            return featureList.first()
        }
    }

    override fun getCount(): Int {
        return featureList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}

/*
 * Holds one month cell, made of a gray title formatted with the month formatter and a dot view.
 * When selected, the title shows at full alpha and the dot is visible. Otherwise the title drops
 * to 0.7 alpha and the dot is set to INVISIBLE, so it keeps its space and the title does not
 * shift.
 */
package com.taltenia.GongMing.UI.Activity.TimeMachine

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

import java.util.Date

class YYMonthViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var titleView: TextView? = view.findViewById<TextView>(R.id.monthlist_item_textview)
    var dotView: View? = view.findViewById<View>(R.id.monthlist_item_dotview)

    init {
        titleView?.setTextColor(UIUtils.getColor(R.color.basicGray))
    }

    fun fillData(date: Date) {
        titleView?.text = monthListDf.format(date)
    }

    fun setSelected(selected: Boolean) {
        titleView?.alpha = if (selected) 1f else 0.7f
        dotView?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }
}

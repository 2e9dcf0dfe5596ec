/*
 * Holds the two text views of one day cell, gray on the card background, and fills them from the
 * shared day formatters. setSelected dims both texts to 0.3 alpha for a chosen day and restores
 * full opacity otherwise.
 */
package com.taltenia.GongMing.UI.Activity.TimeMachine

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

import java.util.Date

class YYDayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * findViewById gives null when the layout lacks the id, so every use goes through a safe call.
     */
    var yearTextView: TextView? = view.findViewById<TextView>(R.id.daylist_top_textview)
    var dayTextView: TextView? = view.findViewById<TextView>(R.id.daylist_center_textview)

    init {
        yearTextView?.setTextColor(UIUtils.getColor(R.color.basicGray))
        dayTextView?.setTextColor(UIUtils.getColor(R.color.basicGray))
        view.setBackgroundColor(UIUtils.getColor(R.color.cardBg))
    }

    fun fillData(date: Date) {
        yearTextView?.text = dayListYearDf.format(date)
        dayTextView?.text = dayListDayDf.format(date)
    }

    fun setSelected(selected: Boolean) {
        val alpha = if (selected) 0.3f else 1.0f
        yearTextView?.alpha = alpha
        dayTextView?.alpha = alpha
    }
}

/*
 * Feeds a RecyclerView with dates shown as month cells or as day cells, with listType choosing the
 * cell kind for every row. Binding fills each holder and wires its click to selectItemAtIndex.
 * That method updates the selection, asks for the affected rows to be rebound, and then reports
 * the date and list type through onClickDateItem. The selected month is kept in selectedMonth,
 * while day selection is read from YYTimeCrossManager.
 */
package com.taltenia.GongMing.UI.Activity.TimeMachine

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

import java.util.Date

import org.jetbrains.anko.sdk25.coroutines.onClick

class YYDayListAdapter(daysList: ArrayList<Date>, listType: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onClickDateItem: ((Date, Int) -> Unit)? = null
    var dateList = arrayListOf<Date>()
    var listType: Int = ListType_Month
    var selectedMonth: Date?
    private val mInflater = LayoutInflater.from(UIUtils.getContext())

    init {
        this.listType = listType
        this.dateList = daysList
        // The list must hold at least one date, because first() throws on an empty list; the first
        // entry starts out as the selected month.
        selectedMonth = dateList.first()
    }

    companion object {
        val ListType_Month = 0
        var ListType_Day = 1
            private set
    }

    override fun getItemCount() = dateList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (listType == YYDayListAdapter.ListType_Month) {
            val view = mInflater.inflate(R.layout.ui_monthlist_item, parent, false)
            val cellHeight = UIUtils.getResource().getDimensionPixelSize(R.dimen.yy_cross_month_cell_height)
            val monthWidth = UIUtils.getResource().getDimensionPixelSize(R.dimen.yy_cross_month_width)
            // Month cells get a fixed size from the two dimens, which replaces the size given in
            // the item layout.
            view.layoutParams = ViewGroup.LayoutParams(monthWidth, cellHeight)
            return YYMonthViewHolder(view)
        } else {
            val view = mInflater.inflate(R.layout.ui_daylist_item, parent, false)
            // Two day columns share what is left after the month column and three gaps; e.g.
            // screen 1080, month 120 and gap 20 give (1080-120-60)/2 = 450 wide and 301 high, with
            // a margin of 10 on each side.
            val width = (UIUtils.screenWidth - UIUtils.getDimentionInPixel(R.dimen.yy_cross_month_width) - UIUtils.getDimentionInPixel(R.dimen.yy_cross_day_gap) * 3) / 2
            val height = width * 0.67
            val params = ViewGroup.MarginLayoutParams(width, height.toInt())
            val margin = UIUtils.getDimentionInPixel(R.dimen.yy_cross_day_gap) / 2
            params.setMargins(margin, margin, margin, margin)
            view.layoutParams = params

            return YYDayViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is YYMonthViewHolder) {
            if (position < dateList.size) {
                holder.fillData(dateList[position])
                holder.setSelected(selectedMonth == dateList[position])
                // The click keeps the position from bind time, and selectItemAtIndex drops it if
                // the list has since shrunk.
                holder.itemView?.onClick { selectItemAtIndex(position) }
            }
        } else if (holder is YYDayViewHolder) {
            if (position >= dateList.size) {
                return
            }
            val date = dateList[position]
            holder.fillData(date)
            // A day row looks selected when its calendar day is in YYTimeCrossManager's set, not
            // because of any state kept in this adapter.
            holder.setSelected(YYTimeCrossManager.containsDate(date))
            holder.itemView?.onClick { selectItemAtIndex(position) }
        }
    }

    fun selectItemAtIndex(index: Int) {
        if (index >= dateList.size) {
            return
        }
        val date = dateList[index]
        if (listType == ListType_Month) {
            doSelectMonthAtIndex(index)
            onClickDateItem?.invoke(date, listType)
        } else if (listType == ListType_Day) {
            doSelectDayAtIndex(index)
            onClickDateItem?.invoke(date, listType)
        }
    }

    private fun doSelectMonthAtIndex(index: Int) {
        if (index >= dateList.size) {
            return
        }
        val date = dateList[index]
        if (date == selectedMonth) {
            return
        }
        // indexOf gives -1 when the old month is not in the current list, e.g. after updateList,
        // and the range check then skips refreshing it.
        val lastIndex = dateList.indexOf(selectedMonth)
        selectedMonth = date
        // Both the new row and the old row are rebound, so onBindViewHolder redraws their selected
        // state.
        notifyItemChanged(index)
        if (lastIndex in 0..(dateList.size - 1)) {
            notifyItemChanged(lastIndex)
        }
    }

    private fun doSelectDayAtIndex(index: Int) {
        if (index >= dateList.size) {
            return
        }
        val date = dateList[index]
        // Only a rebind is requested here; the row's look comes from YYTimeCrossManager when it is
        // bound again.
        notifyItemChanged(index)
    }

    fun updateList(dateList: ArrayList<Date>) {
        // selectedMonth is not reset, so it stays marked only if the new list holds an equal date.
        this.dateList = dateList
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}

/*
 * Grid adapter for choosing a colour pattern. Each cell is a YYColorItemView, and its
 * ColorPatternViewHolder is kept in the view's tag. A tap goes to onSelectPattern, which stores
 * selectedPattern, redraws every cell and then fires onChoosePattern. Building the adapter also
 * reloads the shared viewedVipFont set from stored preferences.
 */
package com.taltenia.GongMing.share

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.taltenia.GongMing.Beans.ColorPatternManager
import com.taltenia.GongMing.Beans.YanColorPattern
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils

/**
 * 已查看过的 Vip 字体
 */
val viewedVipFont = HashSet<String>()
/**
 * Preference key under which the viewedVipFont string set is stored.
 */
val SPKey_ViewedVFont = "SPKey_ViewedVFont"

class ColorPatternGridAdapter constructor(context: Context?): BaseAdapter() {

    private var context: Context?
    var patternList: ArrayList<YanColorPattern>

    var onChoosePattern: ((YanColorPattern) -> Unit)? = null

    /**
     * 当前选中的颜色
     */
    var selectedPattern: YanColorPattern? = null

    init {
        this.context = context
        // Each new adapter replaces the shared viewedVipFont contents with the stored set. If
        // nothing is stored, the set keeps its current contents.
        this.patternList = ArrayList<YanColorPattern>().also {
            viewedVipFont.let { textSet ->
                SPUtils.getInstance(this.context).getStringSet(SPKey_ViewedVFont)?.let { textSet.clear(); textSet.addAll(it) }
            }

            // Position 0 is always the empty item, so index n here is index n-1 in
            // ColorPatternManager.patternList.
            it.add(YanColorPattern.emptyItem())
            it.addAll(ColorPatternManager.patternList)
        }
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var view: YYColorItemView
        var holder: ColorPatternViewHolder
        // Only a convertView that is a YYColorItemView is reused. Any other view gets a fresh view
        // and holder.
        if (convertView == null || convertView !is YYColorItemView) {
            view = YYColorItemView(UIUtils.getContext())
            holder = ColorPatternViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ColorPatternViewHolder
        }

        val pattern = patternList.get(position)
        holder.fillData(pattern)

        // A cell counts as selected when it is the same object as selectedPattern or has an equal
        // colorStr. onSelectPattern uses the same test.
        if (pattern != selectedPattern && !pattern.colorStr.equals(selectedPattern?.colorStr)) {
            holder.doSelect(false)
        } else {
            holder.doSelect(true)
        }

        // The listener is set again on every bind, so a recycled view reports the pattern it shows
        // now.
        view.setOnClickListener {
            onSelectPattern(pattern)
        }
        return view
    }

    fun onSelectPattern(item: YanColorPattern) {

        // Tapping the pattern that is already selected changes nothing and fires no callback.
        if (item == selectedPattern || item.colorStr.equals(selectedPattern?.colorStr)) { return }

        selectedPattern = item
        // The grid is redrawn before the callback runs.
        reload()
        onChoosePattern?.invoke(item)
    }

    override fun getItem(position: Int): Any {
        return if (position < patternList.size) {
            patternList.get(position)
        } else {
            // An out-of-range position returns a new blank pattern instead of throwing.
            YanColorPattern()
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return patternList.size
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    fun reload() {
        notifyDataSetChanged()
    }

}

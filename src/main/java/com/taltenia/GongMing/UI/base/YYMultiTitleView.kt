/*
 * A horizontal title bar: it inflates a layout that holds an indicator view and a LinearLayout,
 * builds one YYTitleItem per title, and colours the selected and unselected items. fillData stores
 * the titles and optional font, size and colour overrides, then rebuilds every item. A click goes
 * through onClickItem to doSelectAtIndex, which recolours the items and slides the indicator under
 * the chosen item, and then fires onSelectTitleAtIndex. selectedIndex is kept across rebuilds.
 */
package com.taltenia.GongMing.UI.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.xyAnimation
import org.jetbrains.anko.sdk25.coroutines.onClick

class YYMultiTitleView : RelativeLayout, SkinInterface {
    /**
     * This is invoked only for user clicks, after the selection is shown; calling doSelectAtIndex
     * directly does not fire it.
     */
    var onSelectTitleAtIndex: ((Int) -> Unit)? = null
    var rectView: View? = null
    var titles = ArrayList<String>()
    var titleContainer: LinearLayout? = null
    var titleItemArray = ArrayList<YYTitleItem>()
    /**
     * fillData never resets this, so after a rebuild the highlight stays on the same index if that
     * index still exists.
     */
    var selectedIndex = 0
    private var customFontFamily: String? = null
    private var customTextSize: Int? = null
    private var customSelectedTextColor: Int? = null

    constructor(context: Context) : super(context) {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit(context)
    }

    fun commonInit(context: Context) {
        // The view is inflated with attachToRoot false and then added, so the layout params from
        // the XML root are built for this RelativeLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.ui_nav_multititleview, this, false)
        this.addView(view)
        this.rectView = view.findViewById(R.id.nav_rect)
        this.titleContainer = view.findViewById(R.id.nav_multi_title_wrap)
        // titles is empty at construction, so here this only runs refreshSkin on no items.
        relayoutMultiTitles()
    }

    override fun refreshSkin() {
        for ((idx, it) in titleItemArray.withIndex()) {
            if (idx == selectedIndex) {
                customSelectedTextColor?.also { color ->
                    it.titleTv?.setTextColor(color)
                } ?: it.titleTv?.setTextColor(UIUtils.getColor(R.color.basicGray))
            } else {
                it.titleTv?.setTextColor(UIUtils.getColor(R.color.tagUnselectTextColor))
            }
        }
    }

    fun fillData(titles: ArrayList<String>) {
        fillData(titles, null, null, null)
    }

    fun fillData(titles: ArrayList<String>,
                 fontFamily: String?,
                 textSize: Int?,
                 selectedTextColor: Int?) {
        this.titles = titles
        customFontFamily = fontFamily
        customTextSize = textSize
        customSelectedTextColor = selectedTextColor
        relayoutMultiTitles()
    }

    private fun relayoutMultiTitles() {
        // Old items are detached before the list is cleared; without this, each fillData would
        // pile duplicates into the container.
        titleItemArray.forEach {
            if (it.parent != null) {
                val p = it.parent
                (p as ViewGroup).removeView(it)
            }
        }
        titleItemArray.clear()
        for ((idx, it) in titles.withIndex()) {
            val item = YYTitleItem(UIUtils.getContext())
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (idx > 0) {
                // The gap goes only between items, never before the first one.
                lp.leftMargin = UIUtils.getResource().getDimensionPixelSize(R.dimen.nav_tab_gap)
            }
            item.layoutParams = lp
            customFontFamily?.also { fontFamily ->
                if (!fontFamily.isNullOrEmpty()) {
                    // The literal string "null" resets the typeface to the default. An empty
                    // string leaves the font unchanged.
                    if(fontFamily.equals("null")){
                        item.titleTv?.typeface = null
                    } else {
                        item.titleTv?.updateFont(fontFamily)
                    }
                }
            }
            customTextSize?.also { textSize ->
                item.titleTv?.setTextSize(textSize.toFloat())
            }
            item.titleTv?.text = it
            // The tag stores the item's index, and onClickItem casts it back to Int.
            item.tag = idx
            item.onClick { onClickItem(item) }
            titleContainer?.addView(item)
            titleItemArray.add(item)
        }
        // This applies the selected and unselected colours, since new items start with no colour
        // applied here.
        refreshSkin()
    }

    fun doSelectAtIndex(index: Int) {
        if (index < 0 || index >= titleItemArray.size) {
            return
        }
        // The old index may be out of range after fillData shrinks the list, so it is only
        // uncoloured when it is still valid.
        if (this.selectedIndex >= 0 && this.selectedIndex < titleItemArray.size) {
            val oldItemView = titleItemArray[this.selectedIndex]
            oldItemView.titleTv?.setTextColor(UIUtils.getColor(R.color.tagUnselectTextColor))
        }
        this.selectedIndex = index
        val itemView = titleItemArray[this.selectedIndex]
        customSelectedTextColor?.also { textColor ->
            itemView.titleTv?.setTextColor(textColor)
        } ?: itemView.titleTv?.setTextColor(UIUtils.getColor(R.color.basicGray))
        // The post waits until layout has run so that the widths are measured. Example: item left
        // 100, width 80, rect width 20 gives x = 130, which centres the rect; it slides there over
        // 250 ms.
        rectView?.post {
            val rightPos = itemView.left + (itemView.width - rectView!!.width) / 2.0f
            xyAnimation(rectView, rectView!!.x, rightPos, rectView!!.y, rectView!!.y, 250L, null)
        }
    }

    fun itemViewAtIndex(index: Int) : View? {
        if (index < 0 || index >= titleItemArray.size) {
            return null
        }
        return titleItemArray[index]
    }

    fun showRedDotAtIndex(index: Int, show: Boolean) {
        val itemView = itemViewAtIndex(index)
        // The is check also smart-casts, so showRedDot can be called.
        if (itemView != null && itemView is YYTitleItem) {
            val yyTitleItem = itemView
            yyTitleItem.showRedDot(show)
        }
    }

    private fun onClickItem(itemView: View) {
        val idx = itemView.tag as Int
        doSelectAtIndex(idx)
        // The callback runs after the visual selection, so listeners see the updated
        // selectedIndex.
        onSelectTitleAtIndex?.invoke(idx)
    }
}

/*
 * Shows a horizontally scrolling row of text tags, keeps one of them selected, and reports taps
 * through two callbacks. fillData detaches the old item views and inflates one per title. Each
 * item is tagged with its position, and then selectIndex is selected. A click goes to onClickItem,
 * which compares the tag with selectedIndex. A tap on the current item fires the re-tap callback;
 * any other tap moves the selection first and then fires the tap callback. selectedIndex is shared
 * by selection, click handling and refreshSkin, which recolors every label to match it.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 说明：水平可滚动的一排Tag View
 */
class YYScrollTagView : FrameLayout , SkinInterface{
    private var scrollView: HorizontalScrollView? = null
    private var itemContainerView: LinearLayout? = null
    /**
     * Item views in title order; a view's position here equals its tag and is what selectedIndex
     * refers to.
     */
    private val itemViewArray: ArrayList<View> = ArrayList()
    /**
     * Receives the index of a newly tapped item, after the selection and colors have already moved
     * to it.
     */
    var onTapItemAtIndex: ((Int) -> Unit)? = null
    /**
     * Receives the index when the already selected item is tapped again; the selection does not
     * change.
     */
    var onReTapItemAtIndex: ((Int) -> Unit)? = null
    /**
     * Starts at 0 before any items exist; selectItemAtIndex checks the range before indexing with
     * it.
     */
    var selectedIndex: Int = 0
    // 调用处也以 getSelectedIndex() / setOnXxx { } 的形式使用
    @JvmName("selectedIndexOf") fun getSelectedIndex(): Int = selectedIndex
    /**
     * JvmName gives these functions different JVM names, so they do not clash with the accessors
     * generated for the properties.
     */
    @JvmName("onTapItemAtIndexOf") fun setOnTapItemAtIndex(block: ((Int) -> Unit)?) { onTapItemAtIndex = block }
    @JvmName("onReTapItemAtIndexOf") fun setOnReTapItemAtIndex(block: ((Int) -> Unit)?) { onReTapItemAtIndex = block }

    constructor(context: Context) : super(context) {
        // Only the code-built instance sets its own layout params; an XML-inflated one takes them
        // from attributes.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        commonInit()
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit()
    }

    private fun commonInit(){
        // Passing this as parent with attachToRoot false lets the root's layout attributes apply;
        // it is then attached explicitly.
        val view = LayoutInflater.from(context).inflate(R.layout.ui_scroll_tag_view, this, false)
        addView(view)
        scrollView = view.findViewById(R.id.scroll_tagview_scrollview)
        itemContainerView = view.findViewById(R.id.scroll_tagview_container)
    }

    override fun refreshSkin() {
        // Depends on the inflated layout containing this root id; the label colors are reapplied
        // by position.
        findViewById<ViewGroup>(R.id.scroll_tagview_root).setBackgroundColor(UIUtils.getColor(R.color.navBg))
        itemViewArray.forEachIndexed { index,item ->
            if(selectedIndex == index){
                (item.findViewById<TextView>(R.id.scroll_tagview_tv))?.setTextColor(UIUtils.getColor(R.color.basicGray))
            }else{
                (item.findViewById<TextView>(R.id.scroll_tagview_tv))?.setTextColor(UIUtils.getColor(R.color.tagUnselectTextColor))
            }
        }
    }

    fun fillData(titleList:ArrayList<String>, selectIndex:Int){
        itemViewArray.forEach {
            if(it.parent!=null){
                (it.parent as ViewGroup).removeView(it)
            }
        }
        itemViewArray.clear()
        var width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Fewer than five titles share the screen width equally, e.g. 3 titles on a 1080 px screen
        // get 360 px each; empty lists and lists of five or more use wrap content and scroll.
        if(titleList.size > 0 && titleList.size<5){
            width = UIUtils.screenWidth / titleList.size
        }
        titleList.forEachIndexed  { index, title ->
            val view = LayoutInflater.from(context).inflate(R.layout.ui_scroll_tag_view_item, null)
            val tv = view.findViewById<TextView>(R.id.scroll_tagview_tv)
            tv.text = title
            tv.setTextColor(UIUtils.getColor(R.color.tagUnselectTextColor))
            // The position is stored here so that onClickItem can recover it with a cast to Int.
            view.tag = index
            view.onClick {
                onClickItem(view)
            }

            val params = ViewGroup.LayoutParams( width, ViewGroup.LayoutParams.MATCH_PARENT)
            itemContainerView?.addView(view,params)
            itemViewArray.add(view)

            view.requestLayout()
        }
        itemContainerView?.requestLayout()
        // An out-of-range selectIndex is ignored, so selectedIndex keeps its old value, which may
        // then exceed the new item count.
        selectItemAtIndex(selectIndex)
    }

    fun selectItemAtIndex(index:Int){
        // Indexes outside the current items are ignored without changing anything.
        if(index>=0 && index<itemViewArray.size){
            // the previous selection may be out of range after the items were refilled
            if(selectedIndex>=0 && selectedIndex<itemViewArray.size){
                (itemViewArray[selectedIndex].findViewById<TextView>(R.id.scroll_tagview_tv))?.setTextColor(UIUtils.getColor(R.color.tagUnselectTextColor))
            }
            selectedIndex = index
            (itemViewArray[selectedIndex].findViewById<TextView>(R.id.scroll_tagview_tv))?.setTextColor(UIUtils.getColor(R.color.basicGray))
        }
    }

    private fun onClickItem(itemView: View){
        var intValue = itemView.tag as Int
        // Equality with selectedIndex separates a re-tap from a tap on a different item.
        if(intValue == selectedIndex){
            onReTapItemAtIndex?.let { it(intValue) }
        }else{
            selectItemAtIndex(intValue)
            onTapItemAtIndex?.let { it(intValue) }
        }
    }
}

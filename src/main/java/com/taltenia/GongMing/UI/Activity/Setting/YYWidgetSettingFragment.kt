/*
 * Two-tab widget settings page built on YYCommonMultiSubTagFragment: tab 0 holds
 * YYSetWidgetFragment_Auto and tab 1 holds YYSetWidgetFragment_Custom, matching the order of
 * getSubTitles. The starting tab comes from YYWidgetSettingActivity.fromWidgetType. A red dot on
 * tab 1 stays until the user first selects that tab, tracked by the YYHint_WidgetCus1 preference.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.taltenia.GongMing.UI.Activity.Setting.Widget.YYSetWidgetFragment_Auto
import com.taltenia.GongMing.UI.Activity.Setting.Widget.YYSetWidgetFragment_Custom
import com.taltenia.GongMing.UI.Activity.fragments.YYCommonMultiSubTagFragment
import com.taltenia.GongMing.UI.Component.YYRedDotView
import com.taltenia.GongMing.Utils.SPUtils

class YYWidgetSettingFragment: YYCommonMultiSubTagFragment() {

    private var customBarReddot: YYRedDotView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var sIndex = 0
        val fromWidgetType = YYWidgetSettingActivity.fromWidgetType
        if (fromWidgetType != null) {
            sIndex = fromWidgetType
        }
        // Assigned before super.onCreateView, so the index is set when the base class builds its
        // views; a null widget type falls back to tab 0.
        sindex = sIndex

        setAddBackButton(true)
        val view = super.onCreateView(inflater, container, savedInstanceState)
        viewPager?.setCanScroll(false)

        if (SPUtils.getInstance(getContext()).getBoolean("YYHint_WidgetCus1", false) == false) {
            subTitleScrollView?.showRedDotAtIndex(1, true)
        }
        // Set on every view creation, independently of the tab 1 flag.
        SPUtils.getInstance(getContext()).putBoolean("YYHint_NewWidget", true)

        return view
    }

    override fun initFragments() {
        val auto: YYSetWidgetFragment_Auto = YYSetWidgetFragment_Auto()
        val custom: YYSetWidgetFragment_Custom = YYSetWidgetFragment_Custom()

        fragmentArray.add(auto)
        fragmentArray.add(custom)
    }

    override fun getSubTitles(): ArrayList<String> {
        val titles = arrayListOf("  自动推荐型小部件  ", "  自定义型小部件  ")
        return titles
    }

    override fun afterSelectSubTitleAtIndex(index: Int) {
        // Selecting tab 1 stores the flag and hides the dot, so the dot is not shown again on
        // later visits.
        if (index == 1) {
            SPUtils.getInstance(getContext()).putBoolean("YYHint_WidgetCus1", true)
            subTitleScrollView?.showRedDotAtIndex(1, false)
        }
    }

    override fun getTitleContent(): String {
        return "小部件设置"
    }

    override fun onBackPress(): Boolean {
        return false
    }
}

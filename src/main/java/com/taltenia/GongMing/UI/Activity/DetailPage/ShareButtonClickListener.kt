/*
 * Opens the share panel from the share button. It creates a new YYShareCenter on the fragment
 * without its change-layout button and shows it in rootView. It hides the floating buttons, and
 * the sheet's cancel callback brings them back depending on the page mode.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.view.View
import android.widget.FrameLayout
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.share.YYShareCenter

/**
 * 分享按钮单击事件处理类
 *
 * @param fragment 详情页Fragment
 * @param rootView 根视图
 */
internal class ShareButtonClickListener(
    private val fragment: DetailTextCardFragment,
    private val rootView: FrameLayout?
) : View.OnClickListener {

    /**
     * 弹出分享面板，并在面板显示期间隐藏浮动按钮
     */
    override fun onClick(view: View) {
        // Each click replaces any earlier shareCenter. The cast throws if the activity is not a
        // YYFragmentActivity.
        fragment.shareCenter = YYShareCenter(fragment, fragment.activity as YYFragmentActivity)
        fragment.shareCenter?.hideChangeLayoutButton()
        // A null rootView throws here.
        fragment.shareCenter?.showInViewGroup(rootView!!)
        // On cancel, the widget settings button returns only for today's card, and the close and
        // float share buttons return only in detail preview.
        fragment.shareCenter?.actionSheet?.setOnCancel {
            if (fragment.dataSource.isTodayCard) fragment.widgetSettingBtn?.visibility = View.VISIBLE
            if (fragment.dataSource.isDetailPreview) {
                fragment.previewCloseBtn?.visibility = View.VISIBLE
                fragment.floatShareBtn?.visibility = View.VISIBLE
            }
        }
        // INVISIBLE keeps the space of these buttons in the layout while the sheet is open.
        fragment.previewCloseBtn?.visibility = View.INVISIBLE
        fragment.widgetSettingBtn?.visibility = View.INVISIBLE
        fragment.floatShareBtn?.visibility = View.INVISIBLE
    }
}

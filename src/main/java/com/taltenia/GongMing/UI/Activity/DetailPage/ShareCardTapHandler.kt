/*
 * Shares one card from the list. It records the card's position in curTapShareIndex, opens a new
 * YYShareCenter in the fragment's rootView and hides the widget settings button until the sheet is
 * cancelled.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.view.View
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.share.YYShareCenter

/**
 * 卡片分享处理类
 *
 * @param fragment 详情页Fragment
 */
internal class ShareCardTapHandler(
    private val fragment: DetailTextCardFragment
) : (BaseTextCard) -> Unit {
    override fun invoke(card: BaseTextCard) {
        // indexOf gives -1 when the card is not in textCardList.
        fragment.curTapShareIndex = fragment.dataSource.textCardList.indexOf(card)
        fragment.shareCenter = YYShareCenter(fragment, fragment.activity as YYFragmentActivity)
        fragment.shareCenter?.showInViewGroup(fragment.rootView!!)
        // Only the widget settings button is restored on cancel, and only for today's card.
        fragment.shareCenter?.actionSheet?.setOnCancel {
            if (fragment.dataSource.isTodayCard) fragment.widgetSettingBtn?.visibility = View.VISIBLE
        }
        fragment.widgetSettingBtn?.visibility = View.INVISIBLE
    }
}

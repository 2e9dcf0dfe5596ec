/*
 * Explore tab built on YYMultiTagFragment, whose tags, start index and vertical list style come
 * from SquareTagDataManager. A stored preference flag records whether tab data was ever fetched.
 * If it was, the cached data is used at creation; if not, a request runs, and its completion sets
 * the flag and rebuilds the title bar and child fragments. A product-tag red dot is shown shortly
 * after each resume and cleared once that tab is shown, and a search icon appears only when
 * CMDManager allows it.
 */
package com.taltenia.GongMing.UI.Activity.Find

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.SquareTagDataManager
import com.taltenia.GongMing.Beans.YanRedDotManager
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.Search.YYSearchActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.getTagListStyle_Vertical
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils

import bramenix.kyle.library_third.context.ContextUtils

class ExploreFragment : YYMultiTagFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val hasRequested = SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("HasRequestTabData",false)
        if (hasRequested) {
            yanTags = SquareTagDataManager.squareTagDataItem.tags
            sindex = SquareTagDataManager.squareTagDataItem.sindex
            listStyle = getTagListStyle_Vertical()
        }
        // The cached tags, start index and style are assigned before super.onCreate, so they are
        // in place when the base class's creation runs.
        super.onCreate(savedInstanceState)

        if (!hasRequested) {
            // The flag is set only inside the completion, so a request that never completes is
            // retried on the next creation.
            SquareTagDataManager.startRequestTabsDataWithCompletion {
                SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("HasRequestTabData",true)
                resetLayout()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The red-dot check runs 500 ms after resume rather than inside onResume itself.
        asyncUIDelay({
            tryShowProductRedDot()
        }, 500)
    }

    private fun tryShowProductRedDot() {
        val redDot = YanRedDotManager.shouldShowRedDot(YanRedDotManager.RedDotTask_NewProduct)
        // The dot is shown only when the manager returns a non-null task for new products.
        redDot?.let {
            this.showRedDotAtIndex(this.getTagIndex(YanTag.TagId_Product),true,true)
        }
    }

    override fun onFragmentShowAtIndex(index: Int) {
        super.onFragmentShowAtIndex(index)
        // Opening the product tab hides its dot and reports the pending task as shown, so it is no
        // longer offered.
        if (index == this.getTagIndex(YanTag.TagId_Product)) {
            this.showRedDotAtIndex(index,false,true)
            val redDot = YanRedDotManager.shouldShowRedDot(YanRedDotManager.RedDotTask_NewProduct)
            YanRedDotManager.hasShowRedDotTask(redDot)
        }
    }

    private fun resetLayout() {
        yanTags = SquareTagDataManager.squareTagDataItem.tags
        sindex = SquareTagDataManager.squareTagDataItem.sindex
        listStyle = getTagListStyle_Vertical()
        // mRootView must be a ViewGroup, or this cast throws. The title bar is rebuilt before the
        // fragments are re-created from the new tags.
        this.resetTitleView(this.mRootView as ViewGroup)
        this.initFragments()
    }

    override fun getRightIconDrawble(): Drawable? {
        // When square search is turned off, no drawable is returned for the right icon.
        if (!CMDManager.showSquareSearch()) {
            return null
        }
        return UIUtils.getResource().getDrawable(R.mipmap.icon_search_line_18_3x)
    }

    override fun onRightIconClick() {
        val intent = Intent(activity, YYSearchActivity::class.java)
        activity?.startActivity(intent)
    }
}

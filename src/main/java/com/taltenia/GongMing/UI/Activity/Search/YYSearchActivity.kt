/*
 * Shows a search screen: it reads a search type handed over through IntentExtraManager, sets the
 * transition options, then picks one of two search fragments and places it in the layout root.
 */
package com.taltenia.GongMing.UI.Activity.Search

import android.os.Bundle

import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity
import com.taltenia.GongMing.UI.base.YYTitleFragment

class YYSearchActivity : YYFragmentActivity() {

    private var searchFragment: YYTitleFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        this.setSwipeBackEnable(false)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)

        // Null when no extra was stored; the cast throws if the stored value is not an Int.
        val searchType = IntentExtraManager.fetchExtra("YYSearchActivity") as Int?

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)

        // The YanYan search page is used only for "my card" searches while the square search is off
        if (searchType != YYSearchFragment.getSearchType_MyCard() || CMDManager.showSquareSearch()) {
            // A null type never equals the card type, so it also takes this branch.
            searchFragment = YYSearchFragment()
            // When the type is null, the fragment keeps its own default type.
            if (searchType != null) {
                (searchFragment as YYSearchFragment?)?.searchType = searchType
            }
        } else {
            searchFragment = YYSearchFragment_YanYan()
            if (searchType != null) {
                (searchFragment as YYSearchFragment_YanYan?)?.setSearchType(searchType)
            }
        }
        // Adds whichever fragment the branch above created.
        addFragmentToView(R.id.yy_search_activity_root
                , searchFragment)
    }
}

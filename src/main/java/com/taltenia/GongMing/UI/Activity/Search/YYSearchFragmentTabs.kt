/*
 * Switches YYSearchFragment between its card and user result tabs. Each function acts only when
 * searchType differs from its tab, recolors both tab labels, then fades the chosen RecyclerView in
 * over 200 ms and the other one out.
 */
package com.taltenia.GongMing.UI.Activity.Search

import android.view.View
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import org.jetbrains.anko.textColor

fun YYSearchFragment.showCardTab(){
    if (searchType != YYSearchFragment.getSearchType_Card()){
        searchType = YYSearchFragment.getSearchType_Card()
        cardTab?.textColor = UIUtils.getColor(R.color.basicBlue)
        userTab?.textColor = UIUtils.getColor(R.color.lightGray)
        // The incoming list is made visible before its fade starts. The outgoing list is set GONE
        // only in the callback passed to fadeAnimation, so it stays visible while it fades.
        cardRecyclerView?.visibility = View.VISIBLE

        fadeAnimation(cardRecyclerView, 0f, 1f, 200L, null)
        fadeAnimation(userRecyclerView, 1f, 0f, 200L, {
            userRecyclerView?.visibility = View.GONE
        })
    }
}

fun YYSearchFragment.showUserTab(){
    if (searchType != YYSearchFragment.getSearchType_User()){
        searchType = YYSearchFragment.getSearchType_User()
        cardTab?.textColor = UIUtils.getColor(R.color.lightGray)
        userTab?.textColor = UIUtils.getColor(R.color.basicBlue)
        userRecyclerView?.visibility = View.VISIBLE

        fadeAnimation(cardRecyclerView, 1f, 0f, 200L, {
            cardRecyclerView?.visibility = View.GONE
        })
        fadeAnimation(userRecyclerView, 0f, 1f, 200L, null)
    }
}

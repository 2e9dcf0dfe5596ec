/*
 * Holds the dot-loading indicator of the list's trailing load-more row, set up once with a
 * transparent background and gray text; the adapter switches it between loading and no-more-data
 * on each bind.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.Utils.UIUtils

class LoadMoreCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var dotLoading:YYDotLoading

    init {
        dotLoading = view.findViewById(R.id.card_load_more_dot_view)
        dotLoading.setBgTransParent(true)
        dotLoading.setTextViewColor(UIUtils.getColor(R.color.basicGray))
    }

}

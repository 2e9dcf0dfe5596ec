/*
 * Turns a loading-footer layout into a fixed "view more" cell. init hides the loading dots, shows
 * the no-more label with the view-more text, and then applies the skin. refreshSkin makes the
 * label gray and picks the day or night rounded background, and can be called again when the mode
 * changes.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

class UserRecInnerMoreViewHolder(view: View) : RecyclerView.ViewHolder(view), SkinInterface {

    init {
        view.findViewById<ViewGroup>(R.id.dot_loading_dot)?.visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_loading_nomore)?.run {
            text = "查看更多"
            visibility = View.VISIBLE
        }
        refreshSkin()
    }

    override fun refreshSkin() {
        itemView.findViewById<TextView>(R.id.tv_loading_nomore)
            ?.setTextColor(UIUtils.getColor(R.color.basicGray))
        itemView.setBackground(if (YanNightModeManager.isNight()) UIUtils.getResource().getDrawable(R.drawable.bg_common_white_corner_night) else UIUtils.getResource().getDrawable(R.drawable.bg_common_white_corner))
    }
}

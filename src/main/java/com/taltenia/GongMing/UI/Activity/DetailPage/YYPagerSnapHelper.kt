/*
 * Pager snap helper that avoids landing on a page whose view is GONE by stepping one position past
 * it in the fling direction.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.view.View

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class YYPagerSnapHelper : PagerSnapHelper() {
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
        val pos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
        // findViewByPosition returns null for a position that is not laid out, and then no skip
        // happens.
        val snapview = layoutManager?.findViewByPosition(pos)
        // skip over a hidden page in the direction of the fling
        if (snapview != null && snapview.visibility == View.GONE && layoutManager != null) {
            // Only horizontal velocity is checked, and zero or negative velocity steps backward.
            // For example, with target 3 hidden: velocity 500 gives 4, and with only 4 items, 3 is
            // kept.
            if (velocityX > 0) {
                val pos2 = pos+1
                if (pos2 >= 0 && pos2 < layoutManager.itemCount) {
                    return pos2
                }
            } else {
                val pos2 = pos-1
                if (pos2 >= 0 && pos2 < layoutManager.itemCount) {
                    return pos2
                }
            }
        }

        return pos
    }
}

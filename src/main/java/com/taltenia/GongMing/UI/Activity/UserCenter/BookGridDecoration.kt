/*
 * Sets item offsets for a two-column grid so each outer edge gets a full gap and the two inner
 * halves add up to one gap.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

/**
 * 文集两列方格的间距：两边各一个间距，两列之间一个间距（BookListAdapter 按三个间距算格子宽度），行与行之间一个间距。
 */
internal class BookGridDecoration : RecyclerView.ItemDecoration() {
    /**
     * Resolved once per instance and truncated to whole pixels.
     */
    private val gap = UIUtils.getContext().resources.getDimension(R.dimen.uc_book_gap_size).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views with no adapter position yet (NO_POSITION, -1) get no offsets.
        if (position < 0) {
            return
        }
        // Even positions are the left column. With gap 16 the left column gets 16 and 8 and the
        // right gets 8 and 16, so the middle totals 16.
        if (position % 2 == 0) {
            outRect.left = gap
            outRect.right = gap / 2
        } else {
            outRect.left = gap / 2
            outRect.right = gap
        }
        // Only positions 0 and 1 get a top gap; the bottom gap on every item spaces the rows.
        outRect.top = if (position < 2) gap else 0
        outRect.bottom = gap
    }
}

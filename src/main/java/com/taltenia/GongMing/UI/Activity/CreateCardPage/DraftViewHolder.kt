/*
 * Binds one draft to a list row: fillDataWithDraft stores the draft, writes one text line and a
 * formatted date, then calls refreshSkin. refreshSkin sets the text colors and picks the day or
 * night background, and can be called alone to re-theme a row that is already bound.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.DraftCard
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.UIUtils

class DraftViewHolder(view: View): RecyclerView.ViewHolder(view) {

    private var titleView: TextView? = this.itemView.findViewById(R.id.draftcell_title)
    private var timeView: TextView? = this.itemView.findViewById(R.id.draftcell_time)
    var bgView: ViewGroup?= this.itemView.findViewById(R.id.draftcell_bg_view)
    var reEditView: TextView? = this.itemView.findViewById(R.id.draftcell_reedit)
    /**
     * Holds the draft from the last fillDataWithDraft call and stays null until then, so code
     * holding this row can read which draft it shows.
     */
    var draftCard: DraftCard? = null

    fun fillDataWithDraft(draft: DraftCard) {
        this.draftCard = draft

        titleView?.let {
            // Null parts become empty strings, so a draft with only content and from shows "
            // content from" with a leading space instead of the word "null".
            it.text = "${draft.title ?: ""} ${draft.content ?: ""} ${draft.from ?: ""}"
        }

        timeView?.let {
            it.text = DateTimeUtils.stringFromDate(draft.date)
        }

        refreshSkin()
    }

    fun refreshSkin() {
        titleView?.let {
            it.setTextColor(UIUtils.getColor(R.color.basicGray))
        }
        timeView?.let {
            it.setTextColor(UIUtils.getColor(R.color.JoelGray))
        }

        // Both branches set a background, so a recycled row never keeps the other mode's drawable.
        if (YanNightModeManager.isNight()) {
            bgView?.setBackgroundResource(R.drawable.bg_draft_cell_night)
        } else {
            bgView?.setBackgroundResource(R.drawable.bg_draft_cell)
        }
    }
}

/*
 * Shows draftList as rows of ui_draft_cell and reports user actions through two optional callbacks
 * set by the owner. Tapping a row's re-edit view calls onTapItem, and long-pressing its background
 * calls onLongPressItem with the whole row view.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.DraftCard
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 草稿 列表
 */
class DraftListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onTapItem: ((DraftCard) -> Unit)? = null

    var onLongPressItem: ((View, DraftCard) -> Unit)? = null

    private var mInflater: LayoutInflater = LayoutInflater.from(UIUtils.getContext())

    var draftList = ArrayList<DraftCard>()

    override fun getItemCount(): Int {
        return draftList.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.ui_draft_cell, parent, false)

        return DraftViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions past the end of the list, or holders of another type, are skipped instead of
        // failing on draftList[position].
        if (position >= draftList.size || holder !is DraftViewHolder) {
            return
        }

        holder.fillDataWithDraft(draftList[position])
        holder.reEditView?.onClick {
            val itemClick = onTapItem
            // The draft is read from the holder when the tap fires rather than captured from
            // position, so a rebound holder reports its current draft.
            val draft = holder.draftCard

            if (itemClick != null && draft != null) {
                itemClick(draft)
            }
        }

        holder.bgView?.setOnLongClickListener {
            val draft = holder.draftCard
            val longPress = this.onLongPressItem
            if (draft != null && longPress != null) {
                longPress(holder.itemView, draft)
            }

            // Returning true marks the long press as consumed, even when no callback is set.
            true
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}

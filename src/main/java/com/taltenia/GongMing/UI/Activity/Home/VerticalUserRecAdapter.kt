/*
 * Shows one user cell per BaseTextCard and then one trailing "more" cell that uses a loading
 * layout. Position size maps to UserRecInnerMoreViewHolder and every lower position maps to
 * UserRecInnerViewHolder. Taps go out through onTapUser with the bound card, or through
 * onViewMoreAuthor. updateCardList swaps in a new list and chooses a full or partial refresh.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Utils.UIUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class VerticalUserRecAdapter(cardList: ArrayList<BaseTextCard>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onTapUser: ((BaseTextCard?) -> Unit)? = null
    var onViewMoreAuthor: (() -> Unit)? = null

    var ViewType_UserCell = 0
        private set
    val ViewType_More = 1
    private var cardList: ArrayList<BaseTextCard> = ArrayList()

    private var mInflater: LayoutInflater = LayoutInflater.from(UIUtils.getContext())

    init {
        // The list is shared, not copied, and a null argument leaves the empty list, which gives
        // zero items.
        cardList?.let { this.cardList = it }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ViewType_More) {
            val view = mInflater.inflate(R.layout.ui_dot_loading, parent, false)

            // This overrides the inflated layout params so the more cell is a square as tall as a
            // user cell, with a 15dp right margin.
            val itemHeight = UIUtils.getDimentionInPixel(R.dimen.v_userrec_innercell_height)
            val layoutParams = ViewGroup.MarginLayoutParams(itemHeight, itemHeight)
            layoutParams.rightMargin = UIUtils.dip2Px(15)
            view.layoutParams = layoutParams

            return UserRecInnerMoreViewHolder(view)
        } else {
            val view = mInflater.inflate(R.layout.ui_userrec_innercell, parent, false)
            return UserRecInnerViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The more cell has no card, so this returns before cardList[position], which would be out
        // of range at position == size.
        if (holder is UserRecInnerMoreViewHolder) {
            holder.refreshSkin()
            holder.itemView?.onClick {
                onViewMoreAuthor?.invoke()
            }
            return
        }

        val item = cardList[position]
        if(holder is UserRecInnerViewHolder) {
            holder.fillData(item)
            holder.itemView?.onClick {
                // The listener is replaced on each bind and reads holder.textCard when tapped.
                onTapUser?.invoke(holder.textCard)
            }
        }

    }

    // One extra trailing cell for the "more" entry when there are cards
    override fun getItemCount(): Int {
        return if (cardList.size > 0) cardList.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 cards, positions 0 to 2 are user cells and position 3 is the more cell.
        return if (position == cardList.size) {
            ViewType_More
        } else {
            ViewType_UserCell
        }
    }

    fun updateCardList(cardList: ArrayList<BaseTextCard>, notifyStartIndex: Int) {
        this.cardList = cardList
        // With 10 cards and a start of 4, items 4 through 10 are marked changed, which is 7 items
        // including the more cell. A start of 0, or of 9 or more, refreshes everything.
        if (notifyStartIndex == 0) {
            notifyDataSetChanged()
        } else {
            if (notifyStartIndex < this.cardList.size - 1) {
                this.notifyItemRangeChanged(notifyStartIndex, itemCount - notifyStartIndex)
            } else {
                notifyDataSetChanged()
            }
        }
    }
}

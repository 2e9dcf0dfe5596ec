/*
 * Feeds product cards into a RecyclerView, one ui_yan_product cell per card. Each holder receives
 * the click callback when it is created. Each bind sizes the cell image from the screen width
 * before filling the cell. updateDataList swaps in a new list and picks either a range insert or a
 * full refresh.
 */
package com.taltenia.GongMing.UI.Activity.Find

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

/**
 * A null list leaves the adapter empty. Otherwise the adapter holds the given list itself, so
 * outside changes to it show up at the next bind.
 */
class YanProductListAdapter(cardList:ArrayList<BaseTextCard>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{

    private var cardlist = ArrayList<BaseTextCard>()

    private var mInflater: LayoutInflater? = null

    /**
     * Copied into each holder only when the holder is created, so replacing it later does not
     * reach holders that already exist.
     */
    var onClickCell : ((BaseTextCard) ->Unit)? = null

    var needLoadmoreItem:Boolean = true

    var noMoreData: Boolean = false



    init {
        if(cardList != null )
        {
            cardlist = cardList
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Created once from the first parent's context and reused for every later cell.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.context)
        }
        val holder: RecyclerView.ViewHolder
        val view = mInflater!!.inflate(R.layout.ui_yan_product,null)
        holder = ProductCellViewHolder(view)
        (holder as ProductCellViewHolder).onClickCell = onClickCell
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (holder is ProductCellViewHolder) {

                    var imageview = holder.imageView
                    if(imageview!= null)
                    {
                        var params = imageview.layoutParams
                        if(params != null)
                        {
                            // Half the screen width minus three gaps. For example, a 1080 px
                            // screen with a 36 px gap gives 540 - 108 = 432 px.
                            params.height = (UIUtils.screenWidth / 2.0 - yanProductListGap * 3).toInt()
                        }
                    }
                    val card = cardlist[position]
                    holder.fillData(card)
                }

    }

    override fun getItemCount(): Int {
        return cardlist.size
    }




    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * A start index of 0 or less, or one past the end, triggers a full refresh. Otherwise items
     * from the start index to the end are inserted, e.g. size 30 and start 20 inserts items 20..29.
     */
    fun updateDataList(cardList: ArrayList<BaseTextCard>, notifyStartIndex: Int) {
        // Stores the caller's list directly, and all later binds and counts read from it.
        this.cardlist = cardList


        if (notifyStartIndex <= 0) {
            notifyDataSetChanged()
        } else if (notifyStartIndex < this.cardlist.size) {
            notifyItemRangeInserted(notifyStartIndex, itemCount - notifyStartIndex)
        } else {
            notifyDataSetChanged()
        }

    }


}

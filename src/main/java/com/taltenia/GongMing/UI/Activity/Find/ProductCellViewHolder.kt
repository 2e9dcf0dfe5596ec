/*
 * Binds one BaseTextCard to a RecyclerView row: its title, content text and picture, plus
 * day/night styling. The constructor calls readViews, which finds the views and makes both the
 * image and the background forward the bound card to onClickCell. fillData later stores the card,
 * fills the views, loads picpath through Glide and reapplies the skin. Clicks do nothing until
 * fillData has bound a card and onClickCell is set.
 */
package com.taltenia.GongMing.UI.Activity.Find

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils

import bramenix.kyle.library_third.GlideApp

open class ProductCellViewHolder : RecyclerView.ViewHolder, SkinInterface {

    // data
    var textCard: BaseTextCard? = null 
    var onClickCell: ((textcard: BaseTextCard) -> Unit)? = null

    // views
    var imageView: ImageView? = null
    var title: TextView? = null 
    var desc: TextView? = null
    var bgView: ViewGroup? = null

    constructor(view: View) : super(view)  {
        readViews(view)
    }

     /**
      * Open and called from the constructor, so an override runs before the subclass's own
      * property initializers.
      */
     open fun readViews(view: View) {

        imageView = view.findViewById<ImageView>(R.id.product_cell_image)?.also {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    textCard?.let {
                        onClickCell?.invoke(textCard!!)
                    }
                }
            })
        }
        title = view.findViewById<TextView>(R.id.product_cell_title)
        desc = view.findViewById<TextView>(R.id.product_cell_desc)
        bgView = view.findViewById<ViewGroup>(R.id.product_cell_bg)?.also {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    textCard?.let {
                        onClickCell?.invoke(textCard!!)
                    }
                }
            })
        }
    }

    open fun fillData(textCard: BaseTextCard) {
        this.textCard = textCard
        title?.text = textCard.title
        desc?.text  = textCard.content
        imageView?.let {
            GlideApp.with(UIUtils.getContext()).load(textCard.picpath).into(it)
        }
        refreshSkin()
    }

    /**
     * Only the background changes with night mode; text colors are the same in both, and the image
     * alpha comes from NightImageAlpha.
     */
    override fun refreshSkin() {
        if (!YanNightModeManager.isNight()) {
            bgView?.setBackgroundResource(R.drawable.bg_product_cell)
        } else {
            bgView?.setBackgroundResource(R.drawable.bg_product_cell_night)
        }

        title?.setTextColor(UIUtils.getColor(R.color.basicGray))
        desc?.setTextColor(UIUtils.getColor(R.color.sysLightGray))
        imageView?.alpha = NightImageAlpha()
    }
}

/*
 * Shows a card's single picture at the bitmap's aspect ratio, and forwards taps on the row or on
 * the picture to onClickOnePicCard with the card bound at tap time. fillData must run after the
 * item's layout width is set, because the image width is derived from it; the adapter sets that
 * width when it creates the holder.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils
import bramenix.kyle.library_third.GlideApp

class OnePicCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var textCard: BaseTextCard? = null
    var imageView: ImageView? = null
    var onClickOnePicCard:((textCard: BaseTextCard)->Unit)? = null
    init {
        imageView = view.findViewById(R.id.onepic_imageview)

        view.setOnClickListener{
            textCard?.let {
                onClickOnePicCard?.invoke(it)
            }
        }

        imageView?.setOnClickListener {
            textCard?.let {
                onClickOnePicCard?.invoke(it)
            }
        }
    }

    fun fillData(textCard: BaseTextCard?) {
        this.textCard = textCard
        val itemView = this.itemView
        // Ten dp less than the row width; for example, a 1080 px row at a density of 3 gives 1050
        // px.
        val imageWidth = itemView.layoutParams.width - UIUtils.dip2Px(10)
        if (textCard?.picpath != null) {
            GlideApp.with(UIUtils.getContext()).asBitmap()
                .load(textCard.picpath)
                .into(object :SimpleTarget<Bitmap>(){
                    override fun onResourceReady(
                        resource: Bitmap?,
                        transition: Transition<in Bitmap>?
                    ) {
                        resource?.run {
                            // Glide delivers the bitmap asynchronously, so the identity check
                            // drops bitmaps that arrive after the holder has been rebound to
                            // another card, and the width check avoids dividing by zero.
                            if (this.width > 0 && this@OnePicCardViewHolder.textCard === textCard) {

                                // keep the bitmap's aspect ratio at the card's image width
                                val fy = imageWidth * (this.height.toFloat() / this.width)
                                val params = imageView?.layoutParams
                                params?.height = fy.toInt()
                                imageView?.layoutParams = params

                                imageView?.setImageBitmap(this)
                                imageView?.visibility = View.VISIBLE
                                imageView?.requestLayout()
                            }
                        }
                    }
                })

        } else {
            GlideApp.with(UIUtils.getContext()).clear(imageView)
            // INVISIBLE rather than GONE keeps the picture's space in the layout.
            imageView?.visibility = View.INVISIBLE
        }
        imageView?.alpha = NightImageAlpha()
    }
}

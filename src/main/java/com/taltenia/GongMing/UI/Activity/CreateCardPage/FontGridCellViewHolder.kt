/*
 * Holds the views of one font grid cell and draws them from a YanFontItem. fillData picks the
 * preview: the add icon, a cover image loaded with Glide, a "自" label in the custom font's own
 * typeface, or nothing. It then shows the dot for VIP fonts not yet in viewedVipFont and calls
 * updateFontState, which shows a download icon or a spinning loading icon. The adapter reuses one
 * holder per recycled view, so hasSelected and animator carry over from one bind to the next.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.taltenia.GongMing.Beans.YanFontItem
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.Beans.yanFontState_Downloading
import com.taltenia.GongMing.Beans.yanFontState_NotDownloaded
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.JHFontTextView
import com.taltenia.GongMing.Utils.FontCache
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.rotationAnimation

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils

class FontGridCellViewHolder(view: View) {

    var fontItem: YanFontItem? = null
    var labelView: JHFontTextView? = view.findViewById(R.id.fontcell_label)
    var picView: ImageView? = view.findViewById(R.id.fontcell_pic)
    var bgView: ViewGroup? = view.findViewById(R.id.fontcell_bg)
    var dotView: View? = view.findViewById(R.id.fontcell_dot)
    var downloadImage: ImageView? = view.findViewById(R.id.fontcell_download_image)
    /**
     * Remembers the background already applied, so doSelect changes the resource only when the
     * selection actually flips.
     */
    var hasSelected = false
    var animator: ObjectAnimator? = null

    init {
        // The alpha is set only once, when the holder is created, so a later mode change does not
        // update it.
        downloadImage?.alpha = YanNightModeManager.nightImageAlpha()
    }

    fun doSelect(selected: Boolean) {
        if (selected) {
            if (hasSelected) return
            hasSelected = true
            bgView?.setBackgroundResource(R.drawable.bg_font_cell_selected)
        } else {
            if (!hasSelected) return
            hasSelected = false
            bgView?.setBackgroundResource(R.drawable.bg_font_cell)
        }
    }

    fun fillData(item: YanFontItem) {
        fontItem = item

        if (fontItem?.isAddFontItem() == true) {
            // Clearing the Glide request first stops a pending cover load from an earlier item on
            // this reused cell from landing over the add icon.
            GlideApp.with(UIUtils.getContext()).clear(picView)
            picView?.setImageResource(R.mipmap.icon_add_book)
            labelView?.text = null
        }
        else {

            val coverurl = fontItem?.coverurl
            if (coverurl != null && coverurl.isNotEmpty()) {
                GlideApp.with(UIUtils.getContext())
                    .load(fontItem?.coverurl)
                    .into(picView)
                // The label is cleared so a "自" left from an earlier custom font does not sit over
                // the cover.
                labelView?.text = null
            }
            else {
                GlideApp.with(UIUtils.getContext()).clear(picView)
                picView?.setImageDrawable(null)
                if (fontItem?.iscustom == true) {
                    labelView?.typeface = FontCache.getTypeFaceFromLocalFile(
                        fontItem, ContextUtils.appContext)
                    labelView?.text = "自"
                } else {
                    labelView?.text = null
                }
            }
        }


        // A VIP font whose fontname is not in viewedVipFont gets the dot. Once onSelectFont adds
        // the name and the grid redraws, the dot turns INVISIBLE, which keeps its layout space.
        if (fontItem != null && fontItem!!.isvip > 0 && !viewedVipFont.contains(fontItem?.fontname)) {
            dotView?.visibility = View.VISIBLE
        } else {
            dotView?.visibility = View.INVISIBLE
        }

        updateFontState()
    }

    fun updateFontState() {
        if (fontItem?.state == yanFontState_NotDownloaded) { //未下载
            cancelAnimation()
            downloadImage?.visibility = View.VISIBLE
            downloadImage?.setImageResource(R.mipmap.icon_download_font)
        }
        else if (fontItem?.state == yanFontState_Downloading) { //下载中
            downloadImage?.visibility = View.VISIBLE
            downloadImage?.setImageResource(R.mipmap.icon_font_loading)
            // startRotation cancels any running animator first, so repeated binds of a downloading
            // font keep only one rotation.
            startRotation()
        } else { //已下载
            cancelAnimation()
            downloadImage?.visibility = View.INVISIBLE
        }
    }

    fun startRotation() {
        if (animator != null) cancelAnimation()
        // Keeps the returned animator so cancelAnimation can stop it later.
        this.animator = downloadImage.rotationAnimation(1500, null)
    }

    fun cancelAnimation() {
        this.animator?.let {
            // Seeking to play time 0 before cancelling puts the icon back at its starting angle,
            // not wherever the spin stopped.
            it.setCurrentPlayTime(0)
            it.cancel()
        }
        this.animator = null
    }
}

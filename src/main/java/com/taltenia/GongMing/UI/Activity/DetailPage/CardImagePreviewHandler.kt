/*
 * Opens a full preview of a tapped card image. Only once the tapped ImageView already shows a
 * drawable is the card's picpath loaded again through Glide as a Bitmap, and that bitmap and the
 * view are passed to the fragment's openImagePreview.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.taltenia.GongMing.Beans.BaseTextCard
import bramenix.kyle.library_third.GlideApp

/**
 * 卡片图片预览事件处理类
 *
 * @param fragment 详情页Fragment
 */
internal class CardImagePreviewHandler(
    private val fragment: DetailTextCardFragment
) : (ImageView, BaseTextCard?) -> Unit {

    override fun invoke(imageView: ImageView, card: BaseTextCard?) {
        // A view with no drawable yet ignores the tap, so no preview opens before the image has
        // appeared.
        if (imageView.drawable != null) {
            GlideApp.with(fragment).asBitmap().load(card?.picpath).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, transition: Transition<in Bitmap>?) {
                    // A null bitmap ends the callback without opening a preview.
                    resource ?: return
                    fragment.openImagePreview(imageView, resource)
                }
            })
        }
    }
}

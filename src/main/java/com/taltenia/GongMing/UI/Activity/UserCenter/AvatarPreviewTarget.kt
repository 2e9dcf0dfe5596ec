/*
 * Receives the bitmap Glide loads and hands it, with the fragment's avatar view, to the fragment's
 * image preview.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.graphics.Bitmap
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class AvatarPreviewTarget(private val fragment:UserCenterFragment) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap?, transition: Transition<in Bitmap>?) {
        // A null bitmap opens no preview.
        if (resource != null) {
            fragment.openImagePreview(fragment.avatarView!!, resource)
        }
    }

}

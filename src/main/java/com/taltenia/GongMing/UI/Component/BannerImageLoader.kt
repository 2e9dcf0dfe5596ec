package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.widget.ImageView

import com.youth.banner.loader.ImageLoader

import bramenix.kyle.library_third.GlideApp

/**
 * Loads each banner slide's image (a URL string) into its ImageView with Glide.
 */
class BannerImageLoader : ImageLoader() {

    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        GlideApp.with(context).load(path).into(imageView)
    }
}

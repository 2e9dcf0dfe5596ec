/*
 * A Glide downsample strategy that halves any source at least 1400 px wide. Otherwise it uses
 * FIT_CENTER's scale capped at 1, so a 800x600 source requested at 400x400 gets 0.5 and never
 * upscales.
 */
package com.taltenia.GongMing.widget

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy

class YanCenterInsideDownSample: DownsampleStrategy() {
    override fun getScaleFactor(
        sourceWidth: Int,
        sourceHeight: Int,
        requestedWidth: Int,
        requestedHeight: Int
    ): Float {
        if (sourceWidth >= 1400) {
            return 0.5f
        }
        return Math.min(1.0f, FIT_CENTER.getScaleFactor(
            sourceWidth, sourceHeight, requestedWidth, requestedHeight
        ))
    }

    override fun getSampleSizeRounding(
        sourceWidth: Int,
        sourceHeight: Int,
        requestedWidth: Int,
        requestedHeight: Int
    ): SampleSizeRounding {
        // QUALITY rounding lets Glide pick a less aggressive sample size, keeping more pixels.
        return SampleSizeRounding.QUALITY
    }
}

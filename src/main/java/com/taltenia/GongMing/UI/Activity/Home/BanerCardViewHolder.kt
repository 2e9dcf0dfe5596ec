/*
 * Binds a card's banner list to a carousel view. The holder configures the carousel once when it
 * is created. Each bind copies the image URLs into it and starts it. The adapter attaches the
 * click listener, which reads textCard at tap time to find the tapped item.
 */
package com.taltenia.GongMing.UI.Activity.Home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.BannerImageLoader
import com.youth.banner.Banner
import com.youth.banner.Transformer

class BanerCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var bannerView:Banner?=null
    var textCard:BaseTextCard?=null

    init {
        bannerView = view.findViewById(R.id.bannercell_banner)

        //设置指示器样式
        bannerView?.setBannerStyle(1)
        //设置图片加载器
        bannerView?.setImageLoader(BannerImageLoader())
        //设置banner动画效果
        bannerView?.setBannerAnimation(Transformer.Default)
        //设置轮播时间
        bannerView?.isAutoPlay(true)
        bannerView?.setDelayTime(3500)
        //设置指示器位置（当banner模式中有指示器时）
        bannerView?.setIndicatorGravity(6)

    }

    fun fillDataWithBannerList(textCard: BaseTextCard?) {
        this.textCard = textCard
        // A banner card must carry a non-null bannerList, or the !! below throws.
        if(textCard?.isBannerCard()==true) {
            val bannerSource = ArrayList<String?>()
            textCard.bannerList!!.forEach {
                bannerSource.add(it.imageurl)
            }


            bannerView?.setImages((bannerSource))
            bannerView?.setAlpha(NightImageAlpha());
            bannerView?.start()
        }
    }
}

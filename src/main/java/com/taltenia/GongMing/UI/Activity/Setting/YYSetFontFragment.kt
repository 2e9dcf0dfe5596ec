/*
 * Shows a sample text card above a step slider and lets the user pick a font size step, kept in
 * YYFontSizeManager.fontChooseStep as a signed offset from the slider's middle position.
 * onCreateView fills the card, reads the saved step and places the slider. Each slider move writes
 * the new step and refills the card. onStop saves the step, and only when it differs from the
 * value read at view creation does it clear the vertical card view cache and post a
 * FontSizeChangeEvent.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.FontSizeChangeEvent
import com.taltenia.GongMing.Beans.TextCardLayoutType
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.UI.Activity.Home.VerticalTextCardViewCacheManager
import com.taltenia.GongMing.UI.Component.TextCardView
import com.taltenia.GongMing.UI.Component.stepslider.OnSliderPositionChangeListener
import com.taltenia.GongMing.UI.Component.stepslider.StepSlider
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.UIUtils

import org.greenrobot.eventbus.EventBus

class YYSetFontFragment: YYTitleFragment() {

    private var rootView: ViewGroup? = null
    private var cardView: TextCardView? = null
    private var stepView: StepSlider? = null
    private var bottomWrap: ViewGroup? = null

    /**
     * Step read in onCreateView; onStop compares against it to decide whether the size changed.
     */
    var initialChooseStep: Int = 0

    /**
     * Fixed sample card, reused for every refill of the preview.
     */
    val tmpTextCard: BaseTextCard = BaseTextCard()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_setfont, container, false) as ViewGroup
        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)
        cardView = rootView?.findViewById(R.id.setfont_cardview)
        stepView = rootView?.findViewById(R.id.setfont_slideview)
        bottomWrap = rootView?.findViewById(R.id.setfont_bottomwrap)

        if (YYOpenApi.needSoftwareLayer()) {
            cardView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        tmpTextCard.content = "记录字句，\n发现共鸣。"
        tmpTextCard.from = "一言"
        tmpTextCard.title = "一言"
        tmpTextCard.layoutType = TextCardLayoutType.DefaultLayouts.yyvTextCardLayoutType()
        cardView?.fillData(tmpTextCard, true, UIUtils.screenWidth)

        initialChooseStep = YYFontSizeManager.fontChooseStep

        // The slider's middle position stands for step 0
        val initialPosition: Int = stepView!!.stepCount / 2 + initialChooseStep
        // Worked example: with stepCount 7 the middle is 7 / 2 = 3, so a saved step of -2 gives
        // position 1; an even stepCount of 6 also has its middle at 3.
        stepView?.setPosition(initialPosition)
        stepView?.setOnSliderPositionChangeListener(object: OnSliderPositionChangeListener{
            override fun onPositionChanged(position: Int) {
                onStepChanged()
            }
        })

        if (YanNightModeManager.isNight()) {
            bottomWrap?.setBackgroundResource(R.drawable.bg_setfont_panel)
        }

        return attachToSwipeBack(rootView) as View
    }

    private fun onStepChanged() {
        // Inverse of the mapping in onCreateView: position 5 with stepCount 7 gives 5 - 3 = 2. The
        // shared step is written before the card is refilled.
        val chooseStep = stepView!!.curPosition - stepView!!.stepCount / 2
        YYFontSizeManager.fontChooseStep = chooseStep
        cardView?.fillData(tmpTextCard, true, UIUtils.screenWidth)
    }

    override fun onStop() {
        super.onStop()
        YYFontSizeManager.saveToLocal()
        // saveToLocal runs on every stop, but the cache clear and event are skipped when the user
        // ends on the starting step.
        if (YYFontSizeManager.fontChooseStep != initialChooseStep) {
            VerticalTextCardViewCacheManager.clearCache()
            EventBus.getDefault().post(FontSizeChangeEvent(1))
        }
    }

    override fun getTitleContent(): String {
        return "字体大小设置"
    }
}

/*
 * Builds the screen where a text card's layout template is chosen and tuned, either for a new card
 * or to change an existing one (isChangeLayout). onCreateView builds the view once, adds one
 * thumbnail per entry of layoutTypeList and wires the preview and the bottom buttons. onResume
 * then selects a style. Every edit is written into the TextCardLayoutType objects in
 * layoutTypeList, and refillCardData redraws the preview from textCard. Most edits (color pattern,
 * image shape, dots, font, size) are applied to several layouts at once, so they survive a style
 * switch. The finish action either posts a layout-change event or uploads a new card through
 * YYOpenApi, with a loading overlay that blocks back and swipe until a callback returns.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.taltenia.GongMing.R
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.DidAddCardEvent
import com.taltenia.GongMing.Beans.DidChangeShareCardLayout
import com.taltenia.GongMing.Beans.DidEditCardEvent
import com.taltenia.GongMing.Beans.FontDownloadStateChanged
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.JumpToHomePageEvent
import com.taltenia.GongMing.Beans.MyTextCardManager
import com.taltenia.GongMing.Beans.TextCardLayoutType
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YYStatisManager
import com.taltenia.GongMing.Beans.YanColorPattern
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Component.SwipeBackFragment.SwipeBackLayout
import com.taltenia.GongMing.UI.Component.TextCardView
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYDotLoading
import com.taltenia.GongMing.UI.Component.YYImageCropView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.share.YYColorPatternView
import com.umeng.analytics.MobclickAgent

import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils

/**
 * 选择模板的页面
 * 可以选择不同的排版(也叫模板)
 */

class ChooseTemplateFragment : YYTitleFragment() {

    /**
     * 为 true 时修改已有卡片的样式，否则新建卡片
     */
    var isChangeLayout: Boolean = false

    /**
     * 需要选择模板的卡片
     */
    var textCard: BaseTextCard? = null

    /**
     * Inflated content view. It also hosts the color palette, the font grid, the loading overlay
     * and the crop view, so it must exist before any of those is shown.
     */
    private var rootView: ViewGroup? = null

    /**
     * 卡片预览控件
     */
    private var detailCardView: TextCardView? = null

    /**
     * 选择全图样式的透明度设置控件 SeekBar
     */
    private var alphaBar: SeekBar? = null

    /**
     * 可以选择各种排版的滚动view
     */
    private var styleScrollView: HorizontalScrollView? = null
    /**
     * Horizontal container that receives the thumbnails; its children are in the same order as
     * styleImageViewList and layoutTypeList.
     */
    private var styleWrapView: LinearLayout? = null

    /**
     * 底部的一些编辑按钮
     */
    private var imageShapeButton: ImageView? = null
    private var fontButton: ImageView? = null
    private var alignButton: ImageView? = null
    /**
     * Shares onTapBgColorButton with bottomBgButton; its background image is chosen by night mode
     * once, when the view is created.
     */
    private var bgButton: Button? = null
    private var bottomBgButton: ImageView? = null

    /**
     * 颜色调色板
     */
    private var patternView: YYColorPatternView? = null

    /**
     * 编辑顶部图片的view
     */
    private var cropView: YYImageCropView? = null

    /**
     * 字体选择view
     */
    private var fontGrid: FontGridView? = null

    /**
     * A new instance is created on each showDotloading(true). While it is attached to a parent,
     * onBackPress swallows back presses.
     */
    private var dotLoadingView: YYDotLoading? = null

    /**
     * 排版选择区 view list
     */
    private var styleImageViewList: ArrayList<ImageView> = arrayListOf()

    /**
     * 是否显示 ZT 排版模板
     */
    private var showZTLayoutTemplate: Boolean = false

    /**
     * Cached result of attachToSwipeBack. When it is non-null, onCreateView returns it instead of
     * inflating again, so listeners and thumbnails are built only once per fragment instance.
     */
    private var swipeBackWrapLayout: SwipeBackLayout? = null
    private var mainScrollView: ScrollView? = null

    /**
     * 各个排版样式 图标
     */
    val styleImages = arrayListOf<Drawable>(
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_rect_h),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_rect_v),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_full_h),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_full_v),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_hwmc_h),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_hwmc_v)
    ).let {
        // showZTLayoutTemplate is declared above with false, and initializers run in declaration
        // order, so this list holds six icons at construction. The same holds for the two lists
        // below and for layoutTypeList; all four must keep the same length and order, because one
        // index addresses all of them.
        if (showZTLayoutTemplate) it.apply {
            add(
                UIUtils.getDrawable(R.drawable.icon_cardstyle_zt)
            )
        }
        else it
    }

    /**
     * 各个排版样式选中后 图标
     */
    val selectedStyleImages = arrayListOf<Drawable>(
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_rect_h_selected),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_rect_v_selected),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_full_h_selected),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_full_v_selected),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_hwmc_h_selected),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_hwmc_v_selected)
    ).let {
        if (showZTLayoutTemplate) it.apply {
            add(
                UIUtils.getDrawable(R.drawable.icon_cardstyle_zt_selected)
            )
        }
        else it
    }

    /**
     * 各个排版样式选中后 图标 夜间模式下
     */
    val selectedStyleImages_night = arrayListOf<Drawable>(
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_rect_h_selected_night),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_rect_v_selected_night),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_full_h_selected_night),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_full_v_selected_night),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_hwmc_h_selected_night),
        UIUtils.getDrawable(R.mipmap.icon_cardstyle_hwmc_v_selected_night)
    ).let {
        if (showZTLayoutTemplate) it.apply {
            add(
                UIUtils.getDrawable(R.drawable.icon_cardstyle_zt_selected_night)
            )
        }
        else it
    }

    /**
     * 各个排版类型
     */
    private var layoutTypeList =
        arrayListOf(
            TextCardLayoutType.DefaultLayouts.yyhTextCardLayoutType(),
            TextCardLayoutType.DefaultLayouts.yyvTextCardLayoutType(),
            TextCardLayoutType.DefaultLayouts.fullhTextCardLayoutType(),
            TextCardLayoutType.DefaultLayouts.fullvTextCardLayoutType(),
            TextCardLayoutType.DefaultLayouts.textCardLayoutForHHMCH(),
            TextCardLayoutType.DefaultLayouts.textCardLayoutForHHMCV()
        ).let {
            // Uses the same condition as the icon lists, so layoutTypeList[i] is the layout whose
            // icon is styleImages[i].
            if (showZTLayoutTemplate) it.apply {
                add(
                    TextCardLayoutType.DefaultLayouts.textCardLayoutForZT()
                )
            }
            else it
        }

    /**
     * 当前选中的选项
     */
    private var selectedStyleIndex = -1

    /**
     * On the first call this builds the whole view tree. On later calls it returns the cached
     * swipe-back wrapper and only refreshes the left nav item.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (swipeBackWrapLayout != null) {
            reloadNavLeftTextOrIcoon()
            return swipeBackWrapLayout
        }
        rootView = inflater.inflate(R.layout.fragment_choose_template, container, false) as ViewGroup
        setAddBackButton(true)
        addTitleViewToRoot(rootView!!)
        mainScrollView = rootView?.findViewById(R.id.tpl_scrollview)
        detailCardView = rootView?.findViewById(R.id.tpl_detail_view)
        detailCardView?.needShowTopImageEditHint = true
        styleScrollView = rootView?.findViewById(R.id.tpl_style_scrollview)
        styleWrapView = rootView?.findViewById(R.id.tpl_style_ll_wrap)
        imageShapeButton = rootView?.findViewById(R.id.tpl_iv_image_shape)
        fontButton = rootView?.findViewById(R.id.tpl_iv_font)
        alignButton = rootView?.findViewById(R.id.tpl_iv_align)
        bottomBgButton = rootView?.findViewById(R.id.tpl_iv_bgdot)
        cropView = rootView?.findViewById(R.id.tpl_image_crop_view)
        alphaBar = rootView?.findViewById(R.id.tpl_alpha_bar)
        bgButton = rootView?.findViewById(R.id.tpl_bg_button)

        // Copies the card's existing layout params into every candidate layout, so they carry over
        // when the user switches styles; keys that are already present are overwritten.
        layoutTypeList.forEach {
            if (textCard?.layoutType?.params?.isNotEmpty() == true) {
                it.params.putAll(textCard?.layoutType?.params!!)
            }
        }

        // Must run before the first selection, because it sets the top image type of the hwmc
        // layouts from whether the card has an image.
        arrangeLayoutImageType()
        if (YanNightModeManager.isNight()) {
            bgButton?.setBackgroundResource(R.mipmap.icon_color_menu_btn_night_3x)
        } else {
            bgButton?.setBackgroundResource(R.mipmap.icon_color_menu_btn_3x)
        }
        bgButton?.setOnClickListener { onTapBgColorButton() }
        bottomBgButton?.setOnClickListener { onTapBgColorButton() }
        // With max 100, alphaBarAlpha maps progress 0..100 to a mask alpha of 0.01..0.81. The
        // starting position comes from the app default.
        alphaBar?.max = 100
        setAlphaBar(UIUtils.FullImageMaskAlpha)
        alphaBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val alpha = alphaBarAlpha
                // Skips the redraw when the card already has this alpha, for example when the
                // progress was set in code to match the current value.
                if (detailCardView?.textCard?.layoutType?.fullImageMaskAlpha() == alpha) {
                    return
                }
                detailCardView?.changeFullMaskAlpha(alpha)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })
        // Confirming a crop hides the editor and replaces only tmpImage. originImage keeps the
        // uncropped source, so later crops and 原图自适应 start from it.
        cropView?.doneButton?.onClick {
            cropView?.hide()
            val newImage = cropView?.cropView?.crop()
            if (newImage != null) {
                textCard?.tmpImage = newImage
            }
            detailCardView?.fillTopImageData(false)
        }
        // Keeps the crop overlay above the other children of rootView, so it covers the preview
        // when shown.
        rootView?.bringChildToFront(cropView)
        imageShapeButton?.alpha = NightImageAlpha()
        fontButton?.alpha = NightImageAlpha()
        alignButton?.alpha = NightImageAlpha()
        bgButton?.alpha = NightImageAlpha()

        detailCardView?.roundImageView?.setOnClickListener {
            onTapTopImage()
        }
        detailCardView?.rectImageView?.setOnClickListener {
            onTapTopImage()
        }
        detailCardView?.fullImageView?.setOnClickListener {
            onTapTopImage()
        }
        // The web view draws the text, and taps on it are routed by layout. Full-image and ZT
        // layouts open the image actions, layouts with mTextOrientation 0 open the dot menu, and
        // any other layout ignores the tap.
        detailCardView?.webView?.addTouchClickGesture()
        detailCardView?.webView?.setOnTouchClick {
            LogUtils.i("webView onclick")
            if (textCard?.isFullImageStyle() == true) {
                onTapTopImage()

            } else if (TextCardLayoutType.DefaultLayouts.isZTLayout(textCard?.layoutType)) {
                onTapTopImage()

            } else if (textCard?.layoutType?.mTextOrientation == 0) {
                onTapVerticalText()
            }
        }

        imageShapeButton?.onClick {
            onTapImageShape()
        }
        fontButton?.onClick {
            onTapFont()
        }
        alignButton?.onClick {
            onTapAlign()
        }
        val buttonBar = rootView?.findViewById<ViewGroup>(R.id.tpl_bottom_panel)
        buttonBar?.setBackgroundColor(UIUtils.getColor(if (YanNightModeManager.isNight()) R.color.cardBg else R.color.basicGray))
        // Each thumbnail is 60x71 dp with a 2 dp margin on each side.
        val w = UIUtils.dip2Px(60)
        val h = UIUtils.dip2Px(71)

        var index = 0

        for (img in styleImages) {
            val imgView = ImageView(context)
            val lp = LinearLayout.LayoutParams(w, h)
            lp.leftMargin = UIUtils.dip2Px(2)
            lp.rightMargin = UIUtils.dip2Px(2)
            imgView.layoutParams = lp
            imgView.scaleType = ImageView.ScaleType.FIT_CENTER
            // The tag stores the list index, so the click handler knows which layout to select;
            // styleImageViewList receives the views in the same order.
            imgView.tag = index
            styleWrapView?.addView(imgView)
            styleImageViewList.add(imgView)
            imgView.isEnabled = true
            imgView.setImageDrawable(styleImages[index])

            imgView.onClick {
                val idx = imgView.tag as Int
                onSelectStyleAtIndex(idx)
            }
            imgView.alpha = NightImageAlpha()
            index++
        }

        styleScrollView?.requestLayout()
        swipeBackWrapLayout = attachToSwipeBack(rootView)
        swipeBackWrapLayout?.setEnableGesture(true)

        return swipeBackWrapLayout
    }

    /**
     * Reselects a style every time the fragment resumes, including after returning from the VIP
     * center. Only VIP users get the card's current layout back, matched by name, orientation and
     * top image type; the last match wins. Everyone else lands on index 0. A resume without
     * changes does nothing, because onSelectStyleAtIndex ignores the already selected index.
     */
    override fun onResume() {
        super.onResume()
        var newLayoutIndex = 0
        if (AccountManager.getSharedInstance().isVip) {
            if (textCard?.layoutType != null) {
                var idx = 0
                for (checkType in layoutTypeList) {
                    if (checkType.mName == textCard?.layoutType?.mName
                        && checkType.mTextOrientation == textCard?.layoutType?.mTextOrientation
                        && checkType.mTopImageType == textCard?.layoutType?.mTopImageType
                    ) {
                        newLayoutIndex = idx
                    }
                    idx++
                }
            }
        }
        onSelectStyleAtIndex(newLayoutIndex)
    }

    /**
     * Sets mTopImageType on every layout named hwmc: 1 when a card is present without an image,
     * otherwise 88. updateButtonsEnable checks for 88 to disable the image-shape button. When
     * textCard is null the value is 88.
     */
    private fun arrangeLayoutImageType() {
        layoutTypeList.forEach {
            if (it.mName == "hwmc") {
                if (textCard != null && !textCard!!.hasImage()) {
                    it.mTopImageType = 1
                } else {
                    it.mTopImageType = 88
                }
            }
        }
    }

    /**
     * Inverse of alphaBarAlpha: progress = (alpha*100 - 1) / 80 * 100, truncated toward zero by
     * toInt.
     */
    private fun setAlphaBar(alpha: Float) {
        var progress = (alpha * 100.0 - 1) / 80.0
        progress *= 100.0
        alphaBar?.progress = progress.toInt()
    }

    /**
     * Maps progress linearly onto the mask alpha. Progress 50 gives (50/100*80 + 1)/100 = 0.41, 0
     * gives 0.01 and 100 gives 0.81. Requires alphaBar to exist, otherwise progress!! throws.
     */
    private val alphaBarAlpha: Float
        get() {
            val progress = alphaBar?.progress
            var alpha = progress!! / 100.0 * 80 + 1
            alpha /= 100.0
            return alpha.toFloat()
        }

    private fun onTapBgColorButton() {
        showColorPattern(true)
    }

    /**
     * The palette is created once and then reused. Only the first show presets it to the card's
     * current pattern; later shows keep whatever the palette holds. Passing false just closes it.
     */
    private fun showColorPattern(show: Boolean) {
        if (show) {
            var alloc = false
            if (patternView == null) {
                alloc = true
                patternView = YYColorPatternView(
                    UIUtils
                        .getContext()
                )
                patternView?.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                patternView?.onChoosePattern = {
                    onChoosePattern(it)
                }
            }
            patternView?.showInView(rootView!!)
            if (alloc) {
                patternView?.choosePattern(textCard?.layoutType?.colorPattern)
            }
        } else {
            patternView?.close()
        }
    }

    /**
     * Applies the picked pattern, possibly null, to all layouts so it survives style switches,
     * then redraws. For non-VIP users the recolored preview stays visible while the alert is up.
     * Pressing either button clears the pattern from all layouts again, and button 1 also opens
     * the VIP center.
     */
    private fun onChoosePattern(it: YanColorPattern?) {
        textCard?.apply {
            layoutTypeList.forEach { layout ->
                layout.colorPattern = it
            }
            refillCardData()
        }

        if (!AccountManager.getSharedInstance().isVip) {

            val alertView = YYAlertView(UIUtils.getContext());
            alertView.showInView(
                UIUtils.getGlobalWindow(),
                "「卡片配色」为会员功能",
                "成为会员后，还可享有更多高级功能。",
                "取消",
                "成为会员"
            )
            alertView.contentTv?.textAlignment = View.TEXT_ALIGNMENT_CENTER
            alertView.showImage(UIUtils.getDrawable(R.mipmap.icon_feature_color_patterrn))

            alertView.setOnClickAlertButtonAtIndex { _, buttonIndex ->
                if (buttonIndex == 1) {
                    // Starts VipCenterActivity from BaseApplication's current top activity; the
                    // cast requires the application context to be a BaseApplication.
                    ContextUtils.getAppContext().let {
                        val activityStack = it as BaseApplication
                        val activity = activityStack.curTopActivity()
                        val intent = Intent(
                            activity,
                            VipCenterActivity::class.java
                        )
                        activity.startActivity(intent)
                    }
                }
                layoutTypeList.forEach { layout ->
                    layout.colorPattern = null
                }
                refillCardData()
            }
            YYStatisManager.reportEvent("NoVipClickDarkCard")
        }


    }

    /**
     * Selects the layout at index and redraws. Returns without change for an out-of-range index,
     * for the already selected index, or for a layout whose forceImage() is true while the card
     * has no image (a toast explains this case). lastIndex is read before doSelectStyleAtIndex
     * overwrites selectedStyleIndex, because both the preview hiding and the non-VIP revert need
     * the old value.
     */
    private fun onSelectStyleAtIndex(index: Int) {
        if (index < 0 || index >= styleImageViewList.size) {
            return
        }
        if (selectedStyleIndex == index) {
            return
        }

        if (layoutTypeList[index].forceImage() && (textCard != null && !textCard!!.hasImage())) {
            YYToast.makeText(
                UIUtils
                    .getContext(), "带有图片时才可使用全图排版", 1500
            ).show()
            return
        }
        val lastIndex = selectedStyleIndex
        doSelectStyleAtIndex(index)
        textCard?.layoutType = layoutTypeList[index]

        // Switching from one of the first two styles to a later one hides the preview. The delayed
        // task below shows it again after 100 ms, so the redraw in between is not visible.
        // Example: going from 1 to 3 hides it, going from 3 to 1 does not.
        if (lastIndex in 0..1 && selectedStyleIndex in 2..100) {
            detailCardView?.visibility = View.INVISIBLE
        }
        refillCardData()
        updateButtonsEnable()
        asyncUIDelay({
            if (detailCardView?.visibility == View.INVISIBLE) {
                detailCardView?.visibility = View.VISIBLE
            }
        }, 100)
        // Styles from index 2 on are VIP-only. A non-VIP user still sees the preview, but either
        // alert button reselects lastIndex, and button 1 also opens the VIP center.
        if (selectedStyleIndex >= 2) {
            if (!AccountManager.getSharedInstance().isVip) {
                val alertView = YYAlertView(UIUtils.getContext());
                alertView.showImage(UIUtils.getDrawable(R.mipmap.icon_feature_cardstyle))
                alertView.showInView(
                    UIUtils.getGlobalWindow(rootView!!),
                    "更多排版",
                    "该排版为会员功能。成为会员后，即可使用更多图文排版样式，以及更多高级功能。",
                    "取消",
                    "了解会员"
                )
                alertView.setOnClickAlertButtonAtIndex { _, buttonIndex ->
                    if (buttonIndex == 1) {
                        ContextUtils.getAppContext().let {
                            val activityStack = it as BaseApplication
                            val activity = activityStack.curTopActivity()
                            val intent = Intent(
                                activity,
                                VipCenterActivity::class.java
                            )
                            activity.startActivity(intent)
                        }
                    }
                    onSelectStyleAtIndex(lastIndex)
                }
                YYStatisManager.reportEvent("NoVipClickNewTemplate")
            }
        }

    }

    /**
     * Recomputes the hwmc image type. If the current layout requires an image the card no longer
     * has, it falls back to the first layout; otherwise it just redraws and refreshes the buttons.
     */
    fun updateAfterEdit() {
        arrangeLayoutImageType()
        if (this.textCard?.layoutType != null && textCard?.layoutType!!.forceImage() && (textCard == null || !textCard!!.hasImage())) {
            textCard!!.layoutType = layoutTypeList.first()
            onSelectStyleAtIndex(0)
        } else {
            refillCardData()
            updateButtonsEnable()
        }
    }

    /**
     * Redraws the preview from textCard at screen width. Every change made to a layout object goes
     * through here to become visible.
     */
    fun refillCardData() {

        detailCardView?.fillData(
            textCard,
            true,
            UIUtils.screenWidth
        )
    }

    /**
     * Updates only the thumbnails: the old one gets its plain icon back, and the new one gets the
     * selected icon, in its night variant when night mode is on. textCard is not touched.
     */
    private fun doSelectStyleAtIndex(index: Int) {
        if (index < 0 || index >= styleImageViewList.size) {
            return
        }
        val lastIndex = selectedStyleIndex
        selectedStyleIndex = index
        if (lastIndex >= 0) {
            styleImageViewList[lastIndex].setImageDrawable(styleImages[lastIndex])
        }
        if (YanNightModeManager.isNight()) {
            styleImageViewList[selectedStyleIndex].setImageDrawable(selectedStyleImages_night[selectedStyleIndex])
        } else {
            styleImageViewList[selectedStyleIndex].setImageDrawable(selectedStyleImages[selectedStyleIndex])
        }
    }

    /**
     * The image-shape button is enabled only when the card has an image (tmpImage or a non-empty
     * picpath) and the layout is neither top image type 88 nor ZT; disabled means alpha 0.3. The
     * alpha bar shows only for full-image styles that have an image, and it is moved to the card's
     * mask alpha, or to the app default when that is null.
     */
    fun updateButtonsEnable() {
        if (textCard?.tmpImage != null || (textCard?.picpath?.isNotEmpty() == true)) {
            if (textCard?.layoutType?.mTopImageType == 88 || TextCardLayoutType.DefaultLayouts.isZTLayout(
                    textCard?.layoutType
                )
            ) {
                imageShapeButton?.isEnabled = false
                imageShapeButton?.alpha = 0.3f
            } else {
                imageShapeButton?.isEnabled = true
                imageShapeButton?.alpha = NightImageAlpha()
            }
        } else {
            imageShapeButton?.isEnabled = false
            imageShapeButton?.alpha = 0.3f
        }
        if (textCard?.isFullImageStyle() == true && textCard?.hasImage() == true) {
            alphaBar?.visibility = View.VISIBLE
            val alpha: Float = textCard?.layoutType?.fullImageMaskAlpha() ?: UIUtils.FullImageMaskAlpha
            setAlphaBar(alpha)
        } else {
            alphaBar?.visibility = View.INVISIBLE
        }
    }

    /**
     * Offers a single action that toggles the leading dots, with a title that reflects the current
     * hideVDot state. Skipped for HWMC-font layouts.
     */
    private fun onTapVerticalText() {
        if (textCard?.layoutType?.isHWMCFont() == true) {
            return
        }
        val item = YYActionSheetItem()
        item.title =
            if (textCard?.layoutType?.hideVDot == true) "显示行首圆圈" else "隐藏行首圆圈"
        item.tag = 1
        val sheet = YYActionSheet(
            UIUtils
                .getContext(),
            arrayListOf(item)
        )
        sheet.setOnClickActionSheetItem {
            if (it.tag == 1) {
                onTapHideVDot()
            }
        }
        sheet.showInView(
            UIUtils.getGlobalWindow(
                rootView
            )
        )
    }

    /**
     * An in-memory tmpImage is used directly, and the first time it is also stored as originImage,
     * which the crop editor and auto-adjust rely on. Otherwise the image at picpath is loaded
     * asynchronously with Glide and handled the same way, except that the editor receives the
     * loaded bitmap. With neither image, nothing happens.
     */
    private fun onTapTopImage() {
        if (textCard?.tmpImage != null) {
            if (textCard?.originImage == null) {
                textCard!!.originImage = textCard!!.tmpImage
            }
            if (textCard?.isFullImageStyle() == true && textCard?.hasImage() == true) {
                showFullImageAdjustAction()
            } else {
                openImageEditView(textCard?.originImage)
            }
        } else if (textCard?.picpath?.isNotEmpty() == true) {
            GlideApp.with(this).asBitmap().load(textCard?.picpath)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        if (resource != null) {
                            if (textCard?.originImage == null) {
                                textCard?.originImage = resource
                            }
                            if (textCard?.isFullImageStyle() == true) {
                                showFullImageAdjustAction()
                            } else {
                                openImageEditView(resource)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Action sheet for full-image layouts. Tag 1 crops from originImage and tag 2 restores the
     * uncropped image. Tag 3 toggles the dots and is added only for orientation 0 with a non-HWMC
     * font, the same case in which onTapVerticalText acts.
     */
    private fun showFullImageAdjustAction() {
        val list = arrayListOf<YYActionSheetItem>()

        val item = YYActionSheetItem()
        item.title = "调整图片截取区域"
        item.tag = 1
        list.add(item)
        val item2 = YYActionSheetItem()
        item2.title = "原图自适应"
        item2.tag = 2
        list.add(item2)
        if (textCard?.layoutType?.mTextOrientation == 0 && textCard?.layoutType?.isHWMCFont() == false) {
            val item3 = YYActionSheetItem()
            item3.title =
                if (textCard?.layoutType?.hideVDot == true) "显示行首圆圈" else "隐藏行首圆圈"
            item3.tag = 3
            list.add(item3)
        }

        val sheet = YYActionSheet(
            UIUtils
                .getContext(),
            list
        )
        sheet.setOnClickActionSheetItem {
            if (it.tag == 1) {
                openImageEditView(textCard?.originImage)
            } else if (it.tag == 2) {
                autoAdjustFullImage()
            } else if (it.tag == 3) {
                onTapHideVDot()
            }
        }
        sheet.showInView(
            UIUtils.getGlobalWindow(
                rootView
            )
        )
    }

    /**
     * Reads the current layout's dot state and writes the flipped value to every layout with
     * orientation 0, so all of them end up in the same state even if they differed before.
     */
    private fun onTapHideVDot() {
        // 显示/隐藏行首圆圈切换
        val hide = curLayout.hideVDot
        layoutTypeList.forEach {
            if (it.mTextOrientation == 0) {
                it.hideVDot = !hide
            }
        }
        refillCardData()
    }

    /**
     * Undoes any crop by putting the original bitmap back as tmpImage.
     */
    private fun autoAdjustFullImage() {
        textCard?.tmpImage = textCard?.originImage
        refillCardData()
    }

    /**
     * Shows the crop editor for the current layout's image ratio, unless the bitmap or the layout
     * is missing or the editor is already visible. h is the preview height at screen width, and
     * the caption and buttons are pushed out from the center by h/2 plus 40 and 50 dp. Example:
     * width 1080 and ratio 1.5 give h = 720, so the caption's bottom margin is 360 + dip2Px(40).
     */
    private fun openImageEditView(bitmap: Bitmap?) {
        if (bitmap == null || textCard?.layoutType == null) {
            return
        }
        if (textCard != null && cropView != null && cropView!!.visibility == View.VISIBLE) {
            return
        }

        val ratio = textCard!!.layoutType!!.imageRatio.toFloat()
        val h = UIUtils.screenWidth / ratio
        val topTvMargin =
            (cropView?.topTv?.layoutParams) as ViewGroup.MarginLayoutParams
        topTvMargin.bottomMargin = (h / 2 + UIUtils.dip2Px(40)).toInt()
        cropView?.topTv?.layoutParams = topTvMargin
        val buttonWrapMargin =
            (cropView?.bottomButtonWrap?.layoutParams) as ViewGroup.MarginLayoutParams
        buttonWrapMargin.topMargin = (h / 2 + UIUtils.dip2Px(50)).toInt()
        cropView?.bottomButtonWrap?.layoutParams = buttonWrapMargin
        cropView?.cropView?.setViewportRatio(ratio)
        cropView?.cropView?.setImageBitmap(bitmap)

        cropView?.show()
        YYStatisManager.reportEvent("OpenPicCropView")
    }

    /**
     * Switches the top image type on every layout, not just the current one, so the shape is kept
     * when the user switches styles.
     */
    private fun onTapImageShape() {
        for (layoutType in layoutTypeList) {
            layoutType.switchTopImageType()
        }
        refillCardData()
    }

    /**
     * Creates the font grid once and wires its callbacks; each call then shows it and syncs it to
     * the current layout's size ratio and font. A chosen font goes to every layout whose name
     * shares its first two characters with the current one. A size change above 0 goes only to the
     * hwmc layouts when hwmc is current, and otherwise to all non-hwmc layouts. A VIP font opens
     * the VIP center.
     */
    private fun onTapFont() {
        if (fontGrid == null) {
            fontGrid = FontGridView(requireContext())
            fontGrid?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            fontGrid?.onClickFont = {
                if (it != null) {
                    curLayout.mFontType = it.fontId
                    layoutTypeList.forEach { layout ->
                        // 只有同类型的字体样式才能联动
                        if (curLayout.mName!!.substring(0..1) == layout.mName!!.substring(0..1)) {
                            layout.mFontType = it.fontId
                        }
                    }
                    refillCardData()
                }
            }
            fontGrid?.onClickVipFont = {
                if (it != null) {
                    val intent =
                        Intent(activity, VipCenterActivity::class.java)
                    activity?.startActivity(intent)
                }
            }
            fontGrid?.onFontSizeChanged = {
                if (it > 0) {
                    var onlyChangeHwmc = false
                    if (curLayout.mName == "hwmc") {
                        onlyChangeHwmc = true
                    }
                    layoutTypeList.forEach { layout ->
                        if (onlyChangeHwmc && layout.mName == "hwmc") {
                            layout.updateTextSizeRatio(it)
                        } else if (!onlyChangeHwmc && layout.mName != "hwmc") {
                            layout.updateTextSizeRatio(it)
                        }
                    }
                    refillCardData()
                }
            }
        }
        fontGrid?.showInView(rootView!!)
        fontGrid?.chooseFontSize(curLayout.getTextSizeRatio())
        fontGrid?.chooseFont(curLayout.mFontType)
    }

    /**
     * Only the current layout changes alignment. The toast shows the label returned by
     * switchAlignment, or empty text when that is null.
     */
    private fun onTapAlign() {
        val text = curLayout.switchAlignment() ?: ""
        refillCardData()

        YYToast.makeText(
            UIUtils
                .getContext(), text, 1000
        ).show()
    }


    override fun getTitleContent(): String {
        return if (isChangeLayout) {
            "『修改样式』"
        } else {
            "『选择模板』"
        }
    }

    override fun getRightTextViewContent(): String {
        return if (isChangeLayout) {
            "完成"
        } else {
            ""
        }
    }

    /**
     * Change mode shows the single 完成 text from getRightTextViewContent. New-card mode gets two
     * texts instead, 完成 and 预览.
     */
    override fun getRightTextArray(): ArrayList<String>? {
        return if (isChangeLayout) {
            null
        } else {
            arrayListOf("完成", "预览")
        }
    }

    /**
     * Falls back to the first layout while nothing is selected (index -1), so callers always get a
     * layout.
     */
    private val curLayout: TextCardLayoutType
        get() = if (selectedStyleIndex in 0 until layoutTypeList.size) {
            layoutTypeList[selectedStyleIndex]
        } else {
            layoutTypeList[0]
        }

    /**
     * In change mode this writes the selected layout into the card, with its string form as type,
     * posts DidChangeShareCardLayout and closes the activity. In new-card mode it shows the
     * blocking loader, writes the layout and uploads through YYOpenApi.newTextCard, which ends in
     * onSucceed or onFail.
     */
    override fun onRightIconClick() {
        if (textCard == null) {
            return
        }
        if (isChangeLayout) {
            textCard?.layoutType = curLayout
            if (textCard?.layoutType != null) {
                textCard?.type = textCard?.layoutType.toString()
            }
            EventBus.getDefault().post(DidChangeShareCardLayout(textCard!!))
            activity?.finish()
            MobclickAgent.onEvent(ContextUtils.getAppContext(), "ChangeCardLayout")
        } else {
            showDotloading(true)
            textCard?.layoutType = curLayout
            YYOpenApi.newTextCard(textCard, {
                onSucceed(it)
            }, { e, errString ->
                onFail(e, errString)
            })

            MobclickAgent.onEvent(ContextUtils.getAppContext(), "NewTextCard")
        }
    }

    /**
     * A null result only hides the loader and keeps the page open. A card without a textcardid is
     * treated as new: it takes the returned data, is registered with AccountManager and
     * MyTextCardManager, and JumpToHomePageEvent(0) and DidAddCardEvent are posted. Otherwise the
     * card counts as edited: only picpath is taken from the result, inside asyncUI. In both cases
     * the loader is then hidden and the activity closed through asyncUI.
     */
    fun onSucceed(newTextCard: BaseTextCard?) {
        if (newTextCard == null) {
            asyncUI {
                showDotloading(false)
            }
            return
        }
        if (textCard?.textcardid == null || textCard?.textcardid!!.isEmpty()) {
            textCard?.fillDataAfterNewTextCard(newTextCard)
            AccountManager.getSharedInstance().didNewTextCard(textCard)
            EventBus.getDefault().post(JumpToHomePageEvent(0))
            EventBus.getDefault().post(DidAddCardEvent(textCard!!))
            MyTextCardManager.onNewCard(textCard!!)
        } else {
            asyncUI {
                textCard?.picpath = newTextCard.picpath
                AccountManager.getSharedInstance().didEditTextCard(textCard)
                EventBus.getDefault().post(DidEditCardEvent(textCard!!))
                YYToast.makeText(
                    UIUtils
                        .getContext(), "编辑成功", 1000
                ).show()
                MyTextCardManager.onEditMyCard(textCard!!)
            }
        }
        asyncUI {
            showDotloading(false)
            activity?.finish()
        }

    }

    /**
     * Hides the loader and shows errString as a toast; the page stays open, so the user can retry.
     */
    fun onFail(e: Exception?, errString: String) {
        asyncUI {
            showDotloading(false)
            YYToast.makeText(
                UIUtils
                    .getContext(), errString, 1000
            ).show()
        }
    }

    /**
     * Writes the selected layout into the card and, for a new card, stamps the current user and
     * time so the preview shows them. The card reaches DetailTextCardActivity as a one-item data
     * source with auto refresh off, stored in IntentExtraManager under the key
     * "DetailTextCardActivity".
     */
    override fun onSecondRightTextClick() {
        if (textCard == null) {
            return
        }
        textCard!!.layoutType = curLayout
        if (!isChangeLayout) {
            textCard!!.creator = AccountManager.getSharedInstance().user
            textCard!!.datetime = Date()
        }
        val dataSource = TagTextCardListDataSource()
        dataSource.autoRefresh = false
        dataSource.isDetailPreview = true
        dataSource.textCardList = arrayListOf(textCard!!)
        IntentExtraManager.addExtra("DetailTextCardActivity", dataSource)
        startActivity(Intent(activity, DetailTextCardActivity::class.java))
    }

    /**
     * While loading, swipe-back is disabled and onBackPress swallows back presses. Hiding cancels
     * the overlay and enables swipe-back again.
     */
    private fun showDotloading(show: Boolean) {
        if (show) {
            dotLoadingView = YYDotLoading(context)
            dotLoadingView?.setBgTransParent(false)
            dotLoadingView?.startLoading(rootView)
            setSwipeBackEnable(false)
        } else {
            dotLoadingView?.cancel(true)
            setSwipeBackEnable(true)
        }
    }


    override fun onBackPress(): Boolean {
        if (dotLoadingView?.parent != null) {
            return true
        }
        return super.onBackPress()
    }


    /**
     * Runs on the main thread through EventBus and forwards the font download state to the font
     * grid; does nothing before the grid is created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFontStateChanged(message: FontDownloadStateChanged) {
        fontGrid?.fontStateChanged(message.font)
    }


}

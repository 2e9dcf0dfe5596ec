/*
 * Builds an editor for sharing a text card as an image. It inflates a layout with a card preview,
 * a watermark strip and a row of toggle buttons, then keeps all three in step as the user changes
 * options. The toggles flip boolean flags, after which updateWaterView rebuilds the watermark's
 * text, image and margins, and updateScrollViewPadding recenters the card. Layout and color
 * changes go through doCardLayoutChanged, which swaps in the card, reapplies colors and refills
 * the preview. A first-run highlight tour points at the layout and color buttons, and getSnapImage
 * captures the card wrapper as a bitmap after a short delay.
 */
package com.taltenia.GongMing.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUIDelay
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.taltenia.GongMing.R
import com.taltenia.GongMing.App.AppConst
import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.YYOpenApi
import com.taltenia.GongMing.Beans.YYStatisManager
import com.taltenia.GongMing.Beans.YanColorPattern
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.UI.Activity.CreateCardPage.ChooseTemplateActivity
import com.taltenia.GongMing.UI.Activity.CreateCardPage.ChooseTemplateActivityDataSource
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.UI.Component.TextCardView
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYFontSpan
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.snapShotView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils

import zhy.com.highlight.HighLight
import zhy.com.highlight.interfaces.HighLightInterface
import zhy.com.highlight.position.OnLeftPosCallback
import zhy.com.highlight.shape.CircleLightShape

class YYSharePicEditView : FrameLayout {

    /**
     * Each of these tags is both a key of actionButtonDic and the tag set on a generated bottom
     * button; onClickBottomButton compares against them to pick which flag to flip.
     */
    val AcTag_UserInfo = 0
    val AcTag_Date = 1
    val AcTag_FullScreen = 2
    val AcTag_ClearWater = 3

    /**
     * Labels for the bottom buttons. The clear-watermark entry is added only in commonInit, and
     * only when CMDManager enables that feature. The button loop reads entries by position from 0
     * until size, so the keys must stay consecutive from zero.
     */
    val actionButtonDic = hashMapOf<Int, String>(
        AcTag_UserInfo to "用户信息",
        AcTag_Date to "日期", AcTag_FullScreen to "壁纸尺寸")

    private var bitmap: Bitmap? = null
    var textCard: BaseTextCard? = null
    var detailCardView: TextCardView? = null
    private var changeLayoutButton: Button? = null
    private var changeNightButton: Button? = null
    private var cardWrapperView: ViewGroup? = null
    private var cardScrollView: ScrollView? = null
    /**
     * Night state captured once at init; every later card refresh reuses it rather than asking the
     * night mode manager again.
     */
    private var realNight = false
    private var yinButton: Button? = null
    private var mHightLight: HighLight? = null
    private var waterWrapView: ViewGroup? = null
    private var patternView: YYColorPatternView? = null
    /**
     * Set by every layout change; refreshWebView rebuilds the preview only once this is true.
     */
    private var hasChangedLayout: Boolean = false
    private var editAvatarView: ImageView? = null
    private var userNameTextView: TextView? = null
    /**
     * These toggle flags all start off and change only from the bottom buttons. waterSpanString,
     * updateWaterView and updateScrollViewPadding read them.
     */
    private var showDate = false
    private var showUserInfo = false
    private var clearWater = false
    private var fullScreen = false
    private var waterTextView: TextView? = null

    /**
     * When non-null, the user's own watermark image replaces the text, avatar and name in the
     * watermark strip.
     */
    var specialWaterImage: Bitmap? = null
    private var waterImageView: ImageView? = null
    /**
     * Holds the last listener added to the watermark wrapper, so updateWaterView can remove it
     * before adding a new one instead of stacking one per call.
     */
    private var waterLayoutListener: View.OnLayoutChangeListener? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Only this constructor runs commonInit; the two above leave the frame without children.
     * commonInit force-unwraps textCard when filling the preview, so the card must be set first,
     * as it is here.
     */
    constructor(context: Context, textCard: BaseTextCard) : super(context) {
        this.bitmap = bitmap
        this.textCard = textCard
        commonInit()
    }

    /**
     * Inflates the layout, wires the buttons, builds the option row, fills the preview and may
     * start the highlight tour. It ends by adding the inflated view as a match-parent child of
     * this frame.
     */
    private fun commonInit() {
        realNight = YanNightModeManager.isNight()
        val inflater = LayoutInflater.from(context)
        // Registering key 3 here, before the button loop below runs, is what makes a fourth button
        // appear.
        if (CMDManager.showWaterMarkFeature())
            actionButtonDic.put(AcTag_ClearWater, "去除水印")
        val ySharePicEditView =
            inflater.inflate(R.layout.ui_share_pic_editview, this, false)

        ySharePicEditView?.backgroundColor = UIUtils.getColor(R.color.lightBg)

        cardWrapperView = ySharePicEditView?.findViewById(R.id.share_edit_cardWrapperView)
        waterWrapView = ySharePicEditView?.findViewById(R.id.share_edit_watermarkview)
        cardScrollView = ySharePicEditView?.findViewById(R.id.share_edit_cardscrollview)
        changeLayoutButton = ySharePicEditView?.findViewById(R.id.share_edit_btn_layout)
        changeNightButton = ySharePicEditView?.findViewById(R.id.share_edit_btn_night)
        yinButton = ySharePicEditView?.findViewById(R.id.share_edit_btn_yin)
        waterImageView = ySharePicEditView?.findViewById(R.id.share_edit_specialwaterimage)
        if (YanNightModeManager.isNight()) {
            changeLayoutButton?.setBackgroundResource(R.mipmap.icon_change_layout_circle_night_3x)
            changeNightButton?.setBackgroundResource(R.mipmap.icon_color_menu_btn_night_3x)
            yinButton?.setBackgroundResource(R.mipmap.icon_yin_night)
        } else {
            changeLayoutButton?.setBackgroundResource(R.mipmap.icon_change_layout_circle_3x)
            changeNightButton?.setBackgroundResource(R.mipmap.icon_color_menu_btn_3x)
            yinButton?.setBackgroundResource(R.mipmap.icon_yin)
        }
        // Opens the template chooser on a copy of the card with layoutType and type cleared, so
        // the card shown here is not changed. The copy reaches the chooser through
        // IntentExtraManager under the chooser's name. A fast repeat tap or a null card does
        // nothing.
        changeLayoutButton?.onClick {
            if (!FastClickUtils.isFastClick()) {
                val textCard = textCard ?: return@onClick
                val source = ChooseTemplateActivityDataSource()
                source.isChangeLayout = true
                val copyCard = BaseTextCard()
                copyCard.fillDataWithTextCard(textCard)
                copyCard.layoutType = null
                copyCard.type = null
                source.textCard = copyCard
                IntentExtraManager.addExtra("ChooseTemplateActivity", source)
                // With no top activity nothing is launched, yet the event below is still reported.
                val activity = (ContextUtils.appContext as BaseApplication).curTopActivity()
                activity?.startActivity(
                    Intent(
                        activity,
                        ChooseTemplateActivity::class.java
                    )
                )
                YYStatisManager.reportEvent("ChangeLayoutWhenShare")
            }
        }
        changeNightButton?.onClick {
            if (!FastClickUtils.isFastClick()) {
                this@YYSharePicEditView.showColorPattern(true)
            }
        }
        // The watermark-image button is shown only when the current user has a watermark set and
        // is also the creator of the card being shared.
        if (AccountManager.getSharedInstance().user.watermark?.isNotEmpty() == true
            && textCard?.creator?.uid.equals(AccountManager.getSharedInstance().user.uid)
        ) {
            yinButton?.visibility = View.VISIBLE
        } else {
            yinButton?.visibility = View.GONE
        }
        // Toggles the custom watermark image. With none held, it loads the user's watermark as a
        // bitmap via Glide and shows it once ready; with one held, it drops it. The bitmap is
        // discarded on toggle-off, so switching back on loads it again.
        yinButton?.onClick {
            if (!FastClickUtils.isFastClick()) {
                val watermark = AccountManager.getSharedInstance().user.watermark
                if (watermark?.isNotEmpty() == true) {
                    if (specialWaterImage == null) {
                        GlideApp.with(UIUtils.getContext())
                            .asBitmap()
                            .load(AccountManager.getSharedInstance().user.watermark)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    if (resource != null) {
                                        specialWaterImage = resource
                                        updateWaterView()
                                    }
                                }
                            })
                    } else {
                        specialWaterImage = null
                        updateWaterView()
                    }
                }
            }

        }

        if (YYOpenApi.needSoftwareLayer())
            cardScrollView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        ySharePicEditView?.findViewById<ViewGroup>(R.id.share_edit_buttonsWrap)
            ?.backgroundColor = UIUtils.getColor(R.color.cardBg)

        ySharePicEditView?.findViewById<TextView>(R.id.share_edit_showText)
            ?.textColor = UIUtils.getColor(R.color.sysLightGray)

        ySharePicEditView?.findViewById<View>(R.id.share_edit_ac_sep)
            ?.backgroundColor = UIUtils.getColor(R.color.actionSheetSepLine)

        val btnContainer =
            ySharePicEditView?.findViewById<LinearLayout>(R.id.share_edit_button_container)

        // Creates one tag-style button per entry, for example four buttons for keys 0 to 3 when
        // watermark removal is enabled. Each starts unselected and is tagged with its key.
        for (i in 0 until actionButtonDic.size) {
            val text = actionButtonDic[i]
            val buttonItem = inflater.inflate(R.layout.ui_tag_item, btnContainer, false)
            buttonItem.findViewById<TextView>(R.id.tag_item_textview)?.text = text
            buttonItem.tag = i
            selectItemView(buttonItem, false)
            buttonItem.onClick { onClickBottomButton(buttonItem) }
            // -2 is WRAP_CONTENT for both width and height; each button sits 12 dp after the
            // previous one.
            val params = LinearLayout.LayoutParams(-2, -2)
            params.leftMargin = UIUtils.dip2Px(12)
            btnContainer?.addView(buttonItem, params)
        }

        detailCardView = ySharePicEditView?.findViewById(R.id.share_edit_detail_view)
        detailCardView?.customNight = YanNightModeManager.isNight()
        detailCardView?.fillData(textCard!!, true, UIUtils.screenWidth)

        editAvatarView = ySharePicEditView?.findViewById(R.id.share_edit_avatar)
        userNameTextView = ySharePicEditView?.findViewById(R.id.share_edit_username)
        waterTextView = ySharePicEditView?.findViewById(R.id.share_edit_watertv)
        updateWaterView()
        // Any relayout of the preview, such as after new content is filled in, recenters the card
        // through updateScrollViewPadding.
        detailCardView?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop,
                                                    oldRight, oldBottom ->
            updateScrollViewPadding()
        }
        refreshSkin(YanNightModeManager.isNight())
        addView(ySharePicEditView, -1, -1)

        // Makes the card wrapper visible 300 ms later on the UI thread; until then it keeps
        // whatever visibility the layout gives it.
        asyncUIDelay({ cardWrapperView?.visibility = View.VISIBLE }, 300L)

        // The stored flag limits the tour to one run. It is written as soon as the tour is set up,
        // not when the user finishes it.
        var hasShownHigh = SPUtils
            .getInstance(ContextUtils.appContext).getBoolean("HSH_PShareHightlight_4", false)

        if (mHightLight?.isShowing != true && !hasShownHigh && !AppConst.YanServerIsBroken) {
            // Returning here skips only the server check at the end of this method. That check
            // cannot apply here, because this branch is entered only when the server flag is
            // false.
            var activity = (ContextUtils.appContext as BaseApplication).curTopActivity() ?: return
            // Clicks inside the tour go to clickKnown, which steps through the highlights. The two
            // highlights are added once the tour reports its layout, and the isShowing check stops
            // a second set from being added.
            mHightLight = HighLight(activity)
                .autoRemove(false)
                .intercept(true)
                .enableNext()
                .maskColor(UIUtils.HintMaskColor)
                .setClickCallback(object : HighLightInterface.OnClickCallback {
                    override fun onClick() {
                        clickKnown()
                    }
                })
                .setOnLayoutCallback(object : HighLightInterface.OnLayoutCallback {
                    override fun onLayouted() {
                        if (mHightLight?.isShowing == true) {
                            return
                        }
                        mHightLight
                            ?.addHighLight(
                                changeLayoutButton
                                , R.layout.ui_hint_knownbutton_share_layout
                                , OnLeftPosCallback(0f)
                                , CircleLightShape()
                            )
                        mHightLight
                            ?.addHighLight(
                                changeNightButton
                                , R.layout.ui_hint_knownbutton_share_moon
                                , OnLeftPosCallback(0f)
                                , CircleLightShape()
                            )
                        mHightLight?.show()
                    }
                })
            SPUtils.getInstance(ContextUtils.appContext)
                .putBoolean("HSH_PShareHightlight_4", true)
        }

        // When the server is flagged as broken, the template chooser is not offered and no tour is
        // started.
        if (AppConst.YanServerIsBroken) {
            changeLayoutButton?.visibility = View.GONE
        }
    }

    fun hideChangeLayoutButton() {
        changeLayoutButton?.visibility = View.GONE
    }

    private fun setButtonsEnable(enable: Boolean) {
        changeLayoutButton?.setClickable(enable)
        changeNightButton?.setClickable(enable)
    }


    /**
     * Creates the color picker lazily and reuses it afterwards. Only on first creation is it
     * preselected with the card's current pattern, so later openings keep whatever the picker last
     * held. Passing false just closes it.
     */
    private fun showColorPattern(show: Boolean) {
        if (show) {
            var firstTime = false
            if (patternView == null) {
                firstTime = true
                val context = UIUtils.getContext()
                patternView = YYColorPatternView(context)
                patternView?.layoutParams = ViewGroup.LayoutParams(-1, -1)
                patternView?.onChoosePattern = {
                    onChoosePattern(it)
                }
            }
            patternView?.showInView(UIUtils.getGlobalWindow())
            if (firstTime) {
                patternView?.choosePattern(textCard?.layoutType?.colorPattern)
            }
        } else {
            patternView?.close()
        }
    }

    /**
     * The chosen pattern is applied to the card at once, so non-members also see a preview.
     * Non-members then get an alert; either of its buttons resets the pattern to null and refills
     * the card, and index 1 also opens the VIP center.
     */
    private fun onChoosePattern(pattern: YanColorPattern) {
        textCard?.let {
            it.layoutType?.colorPattern = pattern
            onCardLayoutChanged(it)
        }
        val user = AccountManager.getSharedInstance()
        if (!user.isVip()) {
            //非会员
            val context = UIUtils.getContext()
            val alertView = YYAlertView(context)
            alertView.showInView(
                UIUtils.getGlobalWindow(),
                "「卡片配色」为会员功能",
                "成为会员后，还可享有更多高级功能。",
                "取消",
                "成为会员"
            )
            alertView.contentTv?.textAlignment = View.TEXT_ALIGNMENT_CENTER
            alertView.showImage(UIUtils.getDrawable(R.mipmap.icon_feature_color_patterrn))
            alertView.setOnClickAlertButtonAtIndex { view, index ->
                if (index == 1) {
                    val activity = (ContextUtils.appContext as BaseApplication).curTopActivity()
                    activity.startActivity(Intent(activity, VipCenterActivity::class.java))
                }
                textCard?.layoutType?.colorPattern = null
                onCardLayoutChanged(textCard!!)
            }
            YYStatisManager.reportEvent("NoVipClickDarkCard")
        }
    }

    /**
     * Serves as the tour's click callback: it advances while another highlight remains, otherwise
     * it removes the overlay.
     */
    fun clickKnown() {
        if (mHightLight?.isShowing == true && mHightLight?.isNext == true) {
            mHightLight?.next()
        } else {
            mHightLight?.remove()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }


    /**
     * For full-image cards the wrap behind the watermark is transparent, so the card image shows
     * through; otherwise both it and the card wrapper use the card background. The watermark text
     * color is set in updateWaterView; only the username is styled here.
     */
    private fun refreshSkin(night: Boolean) {
        var cardBgColor = cardBgColor(night)
        val waterViewColor = waterTextColor()
        userNameTextView?.alpha = 0.9f
        userNameTextView?.textColor = waterViewColor
        if (textCard?.isFullImageStyle() == true) {
            waterWrapView?.backgroundColor = 0x00000000
        } else {
            waterWrapView?.backgroundColor = cardBgColor
        }

        cardWrapperView?.backgroundColor = cardBgColor
    }

    /**
     * Full-image cards always use the fixed day D8Gray. Other cards use the color pattern's text
     * color when a pattern is set, else basicGray.
     */
    private fun waterTextColor(): Int {
        return if (textCard?.isFullImageStyle() == true) {
            UIUtils.getColor(R.color.D8Gray, false)
        } else {
            var waterViewColor = UIUtils.getColor(R.color.basicGray)
            textCard?.layoutType?.colorPattern?.let {
                waterViewColor = it.textColor!!
            }
            return waterViewColor
        }
    }

    /**
     * The night flag affects only the default basicWhite; a color pattern's background wins
     * whether night mode is on or not.
     */
    private fun cardBgColor(night: Boolean): Int {
        var cardBgColor = UIUtils.getColor(R.color.basicWhite, night)
        textCard?.layoutType?.colorPattern?.let {
            cardBgColor = it.bgColor!!
        }
        return cardBgColor
    }

    /**
     * Pushes the night flag into the preview, reapplies its skin and refills it at screen width;
     * textCard must be non-null.
     */
    private fun refreshCardSkin(night: Boolean) {
        detailCardView?.customNight = night
        detailCardView?.refreshSkin()
        detailCardView?.fillData(textCard!!, true, UIUtils.screenWidth)
    }

    fun onCardLayoutChanged(card: BaseTextCard) {
        doCardLayoutChanged(card)
    }

    /**
     * Used by the template flow, the color picker and refreshWebView. The new card is stored first
     * because refreshSkin, refreshCardSkin and updateWaterView all read textCard. Refilling the
     * preview changes its layout, which triggers recentering through its layout listener.
     */
    fun doCardLayoutChanged(card: BaseTextCard) {
        textCard = card
        refreshSkin(realNight)
        refreshCardSkin(realNight)
        updateWaterView()
        hasChangedLayout = true
    }

    private fun onInjectJSFinish() {

    }

    /**
     * Rebuilds the watermark strip from the current flags. It clears the preview's bottom padding
     * and sets the text and color, then picks one of three arrangements: the custom image alone,
     * text with avatar and name, or text alone. Finally it replaces the wrapper's layout listener
     * and recenters the card.
     */
    internal fun updateWaterView() {
        detailCardView?.setFullImageBottomPadding(0)
        waterTextView?.text = waterSpanString()
        waterTextView?.textColor = waterTextColor()
        waterTextView?.alpha = 0.65f
        if (specialWaterImage != null) {
            waterTextView?.visibility = View.GONE
            editAvatarView?.visibility = View.GONE
            userNameTextView?.visibility = View.GONE
            waterImageView?.visibility = View.VISIBLE
            // The image is scaled to screen width with its aspect ratio kept. For example, a 750
            // by 150 bitmap on a 1080 px wide screen gives ratio 0.2 and a height of 216 px.
            val displayWidth = UIUtils.screenWidth
            val w = specialWaterImage!!.width
            val h = specialWaterImage!!.height
            val ratio = h *1.0f / w
            var realHeight = ratio * displayWidth
            var params = waterImageView?.layoutParams
            params?.height = realHeight.toInt()
            waterImageView?.layoutParams = params
            waterImageView?.setImageBitmap(specialWaterImage)
            // In each arrangement the strip is pulled up 15 dp so it overlaps the bottom of the
            // card. For full-image cards, the listener added below later replaces this margin.
            var  wrapParams = waterWrapView?.layoutParams as ViewGroup.MarginLayoutParams
            wrapParams?.topMargin = -UIUtils.dip2Px(15)
            waterWrapView?.layoutParams = wrapParams
        } else {
            waterImageView?.visibility = View.GONE
            waterTextView?.visibility = View.VISIBLE
            if (showUserInfo) {
                editAvatarView?.visibility = View.VISIBLE
                userNameTextView?.visibility = View.VISIBLE
                // The avatar check uses avatarPreferLarge, but the image loaded is smallavatar,
                // with the default avatar as placeholder. Without an avatar, the default is loaded
                // directly.
                val avatar = textCard?.creator?.avatarPreferLarge(true)
                if (!avatar.isNullOrEmpty()) {
                    GlideApp.with(UIUtils.getContext())
                        .load(textCard?.creator?.smallavatar)
                        .placeholder(R.mipmap.yy_default_avatar)
                        .into(editAvatarView)
                } else {
                    GlideApp.with(UIUtils.getContext())
                        .load(R.mipmap.yy_default_avatar)
                        .into(editAvatarView)
                }
                userNameTextView?.text = textCard?.creator?.username
                // Re-measures the watermark text at its current width and height with EXACTLY
                // specs before its margin and height are changed below.
                waterTextView?.let {
                    val widthSpec =
                        View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY);
                    val heightSpec =
                        View.MeasureSpec.makeMeasureSpec(it.height, View.MeasureSpec.EXACTLY);
                    it.measure(widthSpec, heightSpec)
                }

                // With user info shown, the text takes the avatar's dimension as its height, so
                // text and avatar share one row height.
                var params = waterTextView?.layoutParams as ViewGroup.MarginLayoutParams
                params?.rightMargin =
                    UIUtils.getDimentionInPixel(R.dimen.yy_share_edit_avatar_left_margin)
                params?.height = UIUtils.getDimentionInPixel(R.dimen.yy_share_edit_avatar_width)

                waterTextView?.layoutParams = params
                var parentParams = waterWrapView
                    ?.layoutParams as ViewGroup.MarginLayoutParams
                parentParams?.topMargin = -UIUtils.dip2Px(15)
                waterWrapView?.layoutParams = parentParams
            } else {
                editAvatarView?.visibility = View.GONE
                userNameTextView?.visibility = View.GONE

                // Without user info, the text wraps its content and uses the plain watermark right
                // margin.
                var params = waterTextView?.layoutParams as ViewGroup.MarginLayoutParams
                params?.rightMargin =
                    UIUtils.getDimentionInPixel(R.dimen.yy_share_water_right_margin)
                params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                waterTextView?.layoutParams = params

                var parentParams = waterWrapView
                    ?.layoutParams as ViewGroup.MarginLayoutParams
                parentParams?.topMargin = -UIUtils.dip2Px(15)
                waterWrapView?.layoutParams = parentParams
            }
        }
        waterWrapView?.requestLayout()
        // Removing the previous listener first keeps exactly one listener of this kind attached,
        // however often this method runs.
        waterLayoutListener?.let { waterWrapView?.removeOnLayoutChangeListener(it) }
        // For full-image cards, after each layout the strip's measured height becomes both the
        // card's bottom padding and a negative top margin, so the strip sits over the card's
        // bottom edge. For example, a 180 px strip gets topMargin -180 and the card gets 180 px of
        // padding. The margin is reassigned only when it differs, so the new params do not set off
        // endless relayouts.
        val waterListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop,
                                                   oldRight, oldBottom ->
            if (textCard?.isFullImageStyle() == true) {
                val measuredHeight = waterWrapView!!.measuredHeight
                LogUtils.i("waterheight $measuredHeight")
                detailCardView?.setFullImageBottomPadding(measuredHeight)
                var waterParams = waterWrapView?.layoutParams as ViewGroup.MarginLayoutParams
                if (waterParams.topMargin != -measuredHeight) {
                    waterParams.topMargin = -measuredHeight
                    waterWrapView?.layoutParams = waterParams
                }
            }
        }
        waterWrapView?.addOnLayoutChangeListener(waterListener)
        waterLayoutListener = waterListener
        updateScrollViewPadding()
    }

    /**
     * Centers the card vertically, always leaving the tab bar height plus 60 dp as scroll view
     * bottom padding. In wallpaper mode, full-image cards are resized by the preview itself and
     * the wrapper gets no padding, while other cards get equal wrapper padding around the real
     * screen height. Outside wallpaper mode, the wrapper padding is reset and the scroll view
     * padding is computed after the next layout.
     */
    private fun updateScrollViewPadding() {
        val scrollViewBottomPadding = UIUtils.tabBarHeight + UIUtils.dip2Px(60)
        if (fullScreen) {
            if (textCard?.isFullImageStyle() == true) {
                cardScrollView?.setPadding(0, 0, 0, scrollViewBottomPadding)
                detailCardView?.adjustToFullScreenFullImageSize(true)
                cardWrapperView?.setPadding(0, 0, 0, 0)
            } else {
                detailCardView?.adjustToFullScreenFullImageSize(false)
                cardScrollView?.setPadding(0, 0, 0, scrollViewBottomPadding)
                // measuredHeight includes the current symmetric padding, so twice paddingTop is
                // taken off to get the card alone. For example, measured 1600 with padding 200
                // gives 1200; on a 2400 px screen the new padding is (2400 - 1200) / 2 = 600. A
                // card taller than the screen clamps to 0.
                val cardHeight = cardWrapperView!!.measuredHeight - cardWrapperView!!.paddingTop * 2
                var verticalPadding =
                    (UIUtils.getScreenRealHeight(ContextUtils.appContext) - cardHeight) / 2
                verticalPadding = if (verticalPadding < 0) 0 else verticalPadding
                // Setting the padding only when it changes matters, because this runs from layout
                // listeners and a new padding would trigger another layout.
                if (cardWrapperView!!.paddingTop != verticalPadding) {
                    cardWrapperView?.setPadding(0, verticalPadding, 0, verticalPadding)
                }
            }
        } else {
            detailCardView?.adjustToFullScreenFullImageSize(false)
            cardWrapperView?.setPadding(0, 0, 0, 0)
            // Posted so the measurement reflects the zero wrapper padding set just above. For
            // example, a 2000 px scroll view with a 300 px bottom reserve and a 1200 px card gives
            // (2000 - 300 - 1200) / 2 = 250, so the padding becomes 250 at the top and 550 at the
            // bottom.
            cardWrapperView?.post {
                val cardHeight = cardWrapperView!!.measuredHeight - cardWrapperView!!.paddingTop * 2
                var verticalPadding =
                    (cardScrollView!!.height - scrollViewBottomPadding - cardHeight) / 2
                verticalPadding = if (verticalPadding < 0) 0 else verticalPadding
                if (cardScrollView!!.paddingTop != verticalPadding) {
                    cardScrollView?.setPadding(
                        0,
                        verticalPadding,
                        0,
                        scrollViewBottomPadding + verticalPadding
                    )
                }
            }
        }
    }


    /**
     * Starts from the CMDManager value for CMD_WaterMark_3, defaulting to the quoted app name. For
     * one specific uid it uses a fixed string instead. Clear-watermark empties it, and a date line
     * is prefixed when the date is on and the card has a datetime. So with watermark cleared and
     * date on, the text is just the date; with both off, it is empty.
     */
    private fun waterSpanString(): SpannableString {
        var waterStr = CMDManager.getSharedInstance()
            .stringValueForCMD("CMD_WaterMark_3", "「${CMDManager.AppName()}」APP")
        val user = AccountManager.getSharedInstance().user
        if (user != null) {
            if (user?.uid != null && user?.uid == "2864613") {
                waterStr = "「一言」"
            }
        }
        val shouldClearWaterMark = clearWater
        if (shouldClearWaterMark)
            waterStr = ""

        var dateString: String? = null
        if (showDate && textCard?.datetime != null) {
            dateString = DateTimeUtils.getDotYMD(textCard?.datetime)
            waterStr = if (waterStr != null && waterStr!!.isNotEmpty())
                "$dateString\n" + waterStr else "$dateString"
        }
        val displayText = SpannableString(waterStr)
        // The custom font and 1.1x size cover exactly the date characters, 0 until
        // dateString.length; the newline and the rest keep the default style.
        if (showDate && dateString?.isNotEmpty() == true) {
            val fontSpan = YYFontSpan("fzsy.ttf")
            displayText.setSpan(fontSpan, 0, dateString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            displayText.setSpan(
                RelativeSizeSpan(1.1f),
                0,
                dateString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return displayText
    }

    /**
     * Flips the flag for the pressed button, restyles it, then rebuilds the watermark; the Int tag
     * is compared with the constants through equals. A non-member pressing clear-watermark gets an
     * alert, and the method returns before any flag or watermark changes. Only user info, date and
     * clear-watermark scroll to the bottom to bring the watermark into view; wallpaper size does
     * not.
     */
    private fun onClickBottomButton(item: View) {
        if (item.tag == AcTag_UserInfo) {
            showUserInfo = !showUserInfo
            selectItemView(item, showUserInfo)
        } else if (item.tag == AcTag_Date) {
            showDate = !showDate
            selectItemView(item, showDate)
        } else if (item.tag == AcTag_FullScreen) {
            fullScreen = !fullScreen
            selectItemView(item, fullScreen)
        } else if (item.tag == AcTag_ClearWater) {
            val user = AccountManager.getSharedInstance()
            if (!user.isVip()) {
                //非会员
                val context = UIUtils.getContext()
                val alertView = YYAlertView(context)
                alertView.showImage(UIUtils.getDrawable(R.mipmap.icon_feature_watermark))
                // The alert is shown only when this view has a ViewGroup parent, using the current
                // window view or else that parent. Even otherwise, the button handler and stat
                // event below are still set.
                if (this.parent is ViewGroup) {
                    val window = (ContextUtils.appContext as BaseApplication).curWindowView()
                        ?: this.parent as ViewGroup
                    alertView.showInView(
                        window!!,
                        "「去除水印」为会员功能",
                        "成为会员后，还可使用更多高级功能。",
                        "取消",
                        "了解会员"
                    )
                }
                alertView.setOnClickAlertButtonAtIndex { view, index ->
                    if (index == 1) {
                        val activity = (ContextUtils.appContext as BaseApplication).curTopActivity()
                        activity.startActivity(Intent(activity, VipCenterActivity::class.java))
                    }
                }
                YYStatisManager.reportEvent("NoVipClickClearWater")
                return
            }
            clearWater = !clearWater
            selectItemView(item, clearWater)
            if (clearWater)
                YYStatisManager.reportEvent("DoClearWater")
        }
        updateWaterView()
        if (item.tag == AcTag_UserInfo || item.tag == AcTag_Date || item.tag == AcTag_ClearWater) {
            scrollToBottom()
        }
    }

    /**
     * Posted so the scroll runs after the layout changes from updateWaterView have been applied.
     */
    private fun scrollToBottom() {
        cardScrollView?.post {
            cardScrollView?.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    /**
     * Selected items get the check background and white text; unselected ones get the uncheck
     * background and sysLightGray text. Both are picked by night mode at call time, not by
     * realNight.
     */
    private fun selectItemView(item: View, toSelect: Boolean) {
        if (toSelect) {
            val drawable: Drawable = if (YanNightModeManager.isNight()) {
                UIUtils.getContext().resources.getDrawable(R.drawable.bg_tag_item_check_night)
            } else {
                UIUtils.getContext().resources.getDrawable(R.drawable.bg_tag_item_check)
            }
            item.background = drawable
            item.findViewById<TextView>(R.id.tag_item_textview)?.setTextColor(Color.WHITE)
        } else {
            val drawable: Drawable = if (YanNightModeManager.isNight()) {
                UIUtils.getContext().resources
                    .getDrawable(R.drawable.bg_share_pic_edit_btn_uncheck_night)
            } else {
                UIUtils.getContext().resources.getDrawable(R.drawable.bg_share_pic_edit_btn_uncheck)
            }
            item.background = drawable

            item.findViewById<TextView>(R.id.tag_item_textview)
                ?.setTextColor(UIUtils.getColor(R.color.sysLightGray))
        }
    }

    /**
     * Replaces the preview with a newly created detail card view. This happens only when the CMD
     * switch is on (default true), the device SDK is at least the CMD version (default 33), and
     * the layout has changed at least once. The new view goes back at index 0 of the card wrapper
     * at match-parent width, gets the recentering listener again, and is refilled through
     * doCardLayoutChanged, which also sets its night flag.
     */
    fun refreshWebView() {
        if (CMDManager.getSharedInstance().boolValueForCMD("CMD_Fix_SnapWeb", true)
            && Build.VERSION.SDK_INT >= CMDManager.getSharedInstance()
                .integerValueForCMD("CMD_Fix_SnapWeb_Ver", 33) && hasChangedLayout
        ) {
            // The old view is removed from its own parent, while the new one is always added to
            // cardWrapperView.
            val parent = detailCardView?.parent as ViewGroup
            parent!!.removeView(detailCardView)
            detailCardView = TextCardView.newDetailTextCardView(context, true)
            val LayoutParams = LinearLayout.LayoutParams(-1, -2);
            cardWrapperView?.addView(detailCardView, 0, LayoutParams)
            detailCardView?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                updateScrollViewPadding()
            }
            LogUtils.i("ShareImage", "重新生成了detailCardView")
            textCard?.let {
                doCardLayoutChanged(it)
            }
        }
    }

    /**
     * Waits 200 ms on the preview web view's message queue, then snapshots the card wrapper and
     * passes the bitmap to completion on that thread. If the preview or its web view is null,
     * nothing is posted and completion is never called.
     */
    fun getSnapImage(completion: (bitmap: Bitmap?) -> Unit) {
        detailCardView?.webView?.postDelayed(Runnable {
            var bitmap = cardWrapperView.snapShotView()
            completion(bitmap)
        }, 200)

    }


}

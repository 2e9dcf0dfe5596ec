/*
 * Lets the user set up the custom home-screen widget: its content source, its background, the
 * background opacity and the text size. The source is either hand-typed text with an attribution,
 * or one of the user's books shown as its latest entry or rotated at random on a timer. Source
 * settings live in a YYWidgetCustomConfig that is loaded from and saved to
 * YYWidgetCustomConfigStore. Background, opacity and text size are separate MMKVUtils keys defined
 * on YanWidgetProvider_Custom. Most handlers change one of these, persist it, redraw the in-page
 * YanWidgewPreviewView and then call forceRefreshWidget so the home-screen widget re-renders.
 * Photos picked as backgrounds are decoded, rotated, cropped square when portrait, compressed and
 * written to a single fixed file.
 */
package com.taltenia.GongMing.UI.Activity.Setting.Widget

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.YanColorPattern
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.UI.Activity.Topic.ChooseBookView
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.UI.Component.YYCommonInputView
import com.taltenia.GongMing.UI.Component.YYImageCropView
import com.taltenia.GongMing.UI.Component.YYSettingItemView
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.UI.base.YYTitleFragment
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.FileUtils
import com.taltenia.GongMing.Utils.ImageUtils
import com.taltenia.GongMing.Utils.MMKVUtils
import com.taltenia.GongMing.Utils.Permission.Permission
import com.taltenia.GongMing.Utils.Permission.YYPermissionManager
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.widget.Widget_Custom.YYWidgetCustomConfig
import com.taltenia.GongMing.widget.Widget_Custom.YYWidgetCustomConfigStore
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom.Companion.SPKEY_THEMETYPE_Custom
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom.Companion.SPKEY_WIDBGALPHA_Custom
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom.Companion.SPKEY_WIDGETBG_CUSTOM
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom.Companion.SPKEY_WIDGET_COLOR_PATTERN_Custom
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom.Companion.SPKEY_WIDTEXTSIZE_Custom
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom.Companion.theme_AutoBg
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom.Companion.theme_Bg
import com.taltenia.GongMing.widget.Widget_Custom.YanWidgetProvider_Custom.Companion.theme_Pure
import com.taltenia.GongMing.widget.YanWidgetProvider
import com.taltenia.GongMing.widget.forceRefreshWidget
import com.taltenia.GongMing.widget.YanWidgewPreviewView

import bramenix.kyle.library_third.context.ContextUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Settings screen for the custom widget, titled through getTitleContent; all views are bound in
 * onCreateView, so every handler below assumes onCreateView has already run.
 */
class YYSetWidgetFragment_Custom : YYTitleFragment() {
    
    private var rootView: ViewGroup? = null
    
    private var howToTextView: TextView? = null
    private var topImageView: ImageView? = null
    
    // 背景
    private var widgetBgPath: String? = null
    /**
     * Decoded background photo, kept so the menu thumbnail and preview can show it when the theme
     * is theme_Bg; stays null if no path is stored or decoding fails.
     */
    private var widgetBg: Bitmap? = null
    /**
     * Full-screen crop overlay, shown only for portrait photos in openImageCrop and closed by its
     * done button.
     */
    private var cropView: YYImageCropView? = null
    
    private var widgewPreviewView: YanWidgewPreviewView? = null
    private var widgetBgMenu: YYSettingItemView? = null
    private var sourceMenu: YYSettingItemView? = null
    private var bookMenu: YYSettingItemView? = null
    private var bookModeMenu: YYSettingItemView? = null
    private var intervalMenu: YYSettingItemView? = null

    private var widgetAlphaBar: SeekBar? = null
    private var widgetTextSizeBar: SeekBar? = null
    private var tipsTextView: TextView? = null
    private var contentMenu: YYSettingItemView? = null
    private var fromMenu: YYSettingItemView? = null
    private var bgAlphaTextView: TextView? = null
    private var cfWrap: ViewGroup? = null
    /**
     * True only when the stored theme is a pure color pattern; recomputed by each
     * updateBgMenuAndCustomView call and checked when the opacity slider is released.
     */
    private var bgAlphaEnable: Boolean = false

    /**
     * Working copy of the source settings; updateContentText replaces it with a fresh load from
     * the store each time it runs, so edits must be saved before the next refresh or they are
     * lost.
     */
    private var widgetConfig = YYWidgetCustomConfig()

    /**
     * Shared by both picker intents in openPhotoAlbum so onActivityResult handles either one the
     * same way.
     */
    val IMAGE_REQUEST_CODE = 100

    /**
     * Action-sheet tags for the source menu: 1 selects manual text and 2 selects a book.
     */
    private val ActionSheetTag_Default = 1
    private val ActionSheetTag_Photo = 2

    /**
     * Binds views, loads the stored settings into the sliders and preview, then wires the
     * listeners; the menus are filled only at the end, after the background bitmap has been
     * decoded.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setwidget_custom, container, false)
        rootView = view as ViewGroup
        // Each lookup casts to a nullable type, so a missing id leaves the field null and later ?.
        // calls simply do nothing.
        howToTextView = rootView?.findViewById(R.id.widgetset_howto) as TextView?
        topImageView = rootView?.findViewById(R.id.widgetset_image) as ImageView?
        widgetBgMenu = rootView?.findViewById(R.id.widgetset_bgmenu) as YYSettingItemView?
        sourceMenu = rootView?.findViewById(R.id.widgetset_custom_source) as YYSettingItemView?
        bookMenu = rootView?.findViewById(R.id.widgetset_custom_book) as YYSettingItemView?
        bookModeMenu = rootView?.findViewById(R.id.widgetset_custom_book_mode) as YYSettingItemView?
        intervalMenu = rootView?.findViewById(R.id.widgetset_custom_interval) as YYSettingItemView?
        cropView = rootView?.findViewById(R.id.widgetset_cropview) as YYImageCropView?
        widgewPreviewView = rootView?.findViewById(R.id.widgetset_customview) as YanWidgewPreviewView?
        widgetAlphaBar = rootView?.findViewById(R.id.widgetset_alpha_bar) as SeekBar?
        widgetTextSizeBar = rootView?.findViewById(R.id.widgetset_textsize_bar) as SeekBar?
        tipsTextView = rootView?.findViewById(R.id.widgetset_tips) as TextView?
        contentMenu = rootView?.findViewById(R.id.widgetset_custom_content) as YYSettingItemView?
        fromMenu = rootView?.findViewById(R.id.widgetset_custom_from) as YYSettingItemView?
        bgAlphaTextView = rootView?.findViewById(R.id.widgetset_tv_bgalpha) as TextView?
        cfWrap = rootView?.findViewById(R.id.widgetset_custom_cf_wrap) as ViewGroup?

        if (YanNightModeManager.isNight()) {
            // The night or day rounded background is picked once here, so a mode change only shows
            // once the view is recreated.
            cfWrap?.setBackgroundResource(R.drawable.bg_roundcorner_menu_bg_night)
        } else {
            cfWrap?.setBackgroundResource(R.drawable.bg_roundcorner_menu_bg)
        }

        // Preview width equals the screen width minus a 16dp margin on each side.
        widgewPreviewView?.setWidgetWidth(UIUtils.screenWidth - UIUtils.dip2Px(16) * 2)
        widgewPreviewView?.contentPanel?.visibility = View.VISIBLE
        widgewPreviewView?.refreshImageView?.visibility = View.GONE
        widgewPreviewView?.defaultAutoBgMipId = R.mipmap.today_preview_bg3

        // The non-null cast requires settingImageView to exist and sit in a RelativeLayout,
        // otherwise view creation throws.
        val lp = widgewPreviewView?.settingImageView?.layoutParams as RelativeLayout.LayoutParams
        lp.rightMargin = UIUtils.dip2Px(4)
        widgewPreviewView?.settingImageView?.layoutParams = lp

        // updateContentText loads the config again, so the preview text comes from the same stored
        // state.
        widgetConfig = YYWidgetCustomConfigStore.load(context)
        updateContentText()

        // Both keys store SeekBar positions rather than alpha or text size; when a key is absent,
        // the provider defaults are converted into slider units as fallbacks.
        val widgetBgAlpha = MMKVUtils.getInstance(getContext()!!).decodeInt(SPKEY_WIDBGALPHA_Custom, YanWidgetProvider.barValueFromBgAlpha(YanWidgetProvider.defaultBgAlpha))
        val widgetTextsize = MMKVUtils.getInstance(getContext()!!).decodeInt(SPKEY_WIDTEXTSIZE_Custom, YanWidgetProvider.barValueFromContentSize(YanWidgetProvider.defaultContentTextSize))

        widgetAlphaBar?.progress = widgetBgAlpha
        widgetTextSizeBar?.progress = widgetTextsize

        widgewPreviewView?.updateTextSize(widgetTextsize)
        // Text size is passed as the raw slider value, while alpha is converted from slider units
        // first.
        widgewPreviewView?.updateBgAlpha(YanWidgetProvider.bgAlphaFromSeekBarValue(widgetBgAlpha))

        // Only onStopTrackingTouch acts, so storage and the widget refresh happen once per drag
        // instead of on every progress tick.
        widgetAlphaBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Opacity can change only for a pure-color background; otherwise the slider snaps
                // back to 100 and an alert explains that a solid color must be chosen first.
                if (bgAlphaEnable) {
                    val value = seekBar.progress
                    MMKVUtils.getInstance(getContext()).encode(SPKEY_WIDBGALPHA_Custom, value)

                    widgewPreviewView?.updateBgAlpha(YanWidgetProvider.bgAlphaFromSeekBarValue(value))
                    forceRefreshWidget(context!!, YanWidgetProvider_Custom::class.java)
                } else {
                    seekBar.progress = 100
                    YYAlertView(UIUtils.getContext()!!).showInView(UIUtils.getGlobalWindow(), null, "背景为纯色背景时才可调整透明度，请先在下方选择一种纯色背景。", "知道了", null)
                }
            }
        })

        widgetTextSizeBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Persists the slider position, resizes the preview text and re-renders the widget; a
            // null seekBar returns before anything is stored.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val value = seekBar?.progress ?: return
                MMKVUtils.getInstance(getContext()).encode(SPKEY_WIDTEXTSIZE_Custom, value)
                widgewPreviewView?.updateTextSize(value)
                forceRefreshWidget(context!!, YanWidgetProvider_Custom::class.java)
            }

        })

        // Static help text for the feature: the two content sources, the book display modes, the
        // resizable sizes and membership.
        tipsTextView?.text = "- 自定义型小部件可在桌面显示自定义图文，或选择自己的文集作为内容源。\n" +
                "- 文集内容源支持展示最新一条，或本地随机轮播切换。\n" +
                "- 小部件提供多种尺寸，也可在桌面拖动小组件后修改尺寸。\n" +
                "- 小部件为会员功能，成为会员后，还可使用更多高级功能。"

        // Step-by-step add-to-home-screen instructions; the app name is filled in through
        // CMDManager.AppName().
        var how: String = "如何添加桌面小部件（以小米手机为例）：\n" +
                "1.在桌面双指收缩或长按任意空白处\n" +
                "2.选择“添加工具/小部件”\n" +
                "3.找到${CMDManager.AppName()}小部件\n" +
                "4.拖拽小部件到桌面"
        howToTextView?.text = how

        // Every menu tap is dropped while FastClickUtils.isFastClick() returns true, so a quick
        // double tap cannot open two sheets or dialogs.
        widgetBgMenu?.onClick {
            if (FastClickUtils.isFastClick() == false) {
                onTapWidgetBg()
            }
        }

        sourceMenu?.setOnClickListener {
            if (FastClickUtils.isFastClick() == false) {
                onTapSourceMenu()
            }
        }

        bookMenu?.setOnClickListener {
            if (FastClickUtils.isFastClick() == false) {
                onTapBookMenu()
            }
        }

        bookModeMenu?.setOnClickListener {
            if (FastClickUtils.isFastClick() == false) {
                onTapBookModeMenu()
            }
        }

        intervalMenu?.setOnClickListener {
            if (FastClickUtils.isFastClick() == false) {
                onTapIntervalMenu()
            }
        }

        contentMenu?.setOnClickListener {
            if (FastClickUtils.isFastClick() == false) {
                onTapContentMenu()
            }
        }

        fromMenu?.setOnClickListener {
            if (FastClickUtils.isFastClick() == false) {
                onTapFromMenu()
            }
        }

        // The overlay is hidden before cropping; a null crop result is ignored, so nothing gets
        // saved.
        cropView?.doneButton?.onClick {
            cropView?.hide()
            val croppedBmp = cropView?.cropView?.crop()
            if (null != croppedBmp) {
                onFinishImageCrop(croppedBmp)
            }
        }

        // Restores the previously saved background photo; a decode exception is swallowed and
        // widgetBg simply stays null.
        widgetBgPath = MMKVUtils.getInstance(getContext()).decodeString(SPKEY_WIDGETBG_CUSTOM, null)
        if (null != widgetBgPath) {
            try {
                widgetBg = BitmapFactory.decodeFile(widgetBgPath)
            } catch (e: Exception) {

            }
        }

        // Fills the background row and then the source rows; updateSourceMenus also refreshes the
        // preview text.
        updateBgMenuAndCustomView()
        updateSourceMenus()

        return rootView
    }

    /**
     * Reloads the config and writes the preview text and attribution. For book sources, the
     * current card's trimmed content is used; without a card the preview shows one of three
     * messages: no book chosen, the book was fetched (lastSwitchTime > 0) but has no usable cards,
     * or a placeholder naming the book. Manual text falls back to a placeholder when empty. The
     * content and attribution rows always show the manual values, even while they are hidden.
     */
    fun updateContentText() {
        widgetConfig = YYWidgetCustomConfigStore.load(context)
        val isBook = widgetConfig.sourceType == "book"
        if (isBook) {
            val card = widgetConfig.currentCard()
            val text = card?.trimedContent() ?: run {
                if (widgetConfig.bookName.isNullOrBlank()) {
                    "请选择一个文集作为小组件内容源。"
                } else if (widgetConfig.lastSwitchTime > 0 && widgetConfig.cards.isEmpty()) {
                    "该文集暂无适合小组件展示的卡片。"
                } else {
                    "「${widgetConfig.bookName}」中的内容将显示在这里。"
                }
            }
            // Without a card, the attribution line shows the display-mode label instead, e.g.
            // bookMode "random" shows the random-rotation label.
            val from = card?.from ?: if (widgetConfig.bookMode == "random") "随机轮播" else "最新一条"
            widgewPreviewView?.fillData(text, from)
        } else {
            val content = widgetConfig.manualContent
            widgewPreviewView?.fillData(if (content.isNotEmpty()) content else "「小部件将显示下方自定义的图文。」", widgetConfig.manualFrom)
        }
        contentMenu?.setRightText(widgetConfig.manualContent)
        fromMenu?.setRightText(widgetConfig.manualFrom)
    }

    /**
     * Reads the stored theme type and color pattern and syncs the background row, the opacity
     * controls and the preview. theme_AutoBg shows a text label, theme_Bg shows the photo
     * thumbnail, and any other value is treated as a color pattern and enables opacity.
     */
    private fun updateBgMenuAndCustomView() {
        // theme_AutoBg is the default when no theme has ever been stored.
        val themeType = MMKVUtils.getInstance(getContext()).decodeInt(SPKEY_THEMETYPE_Custom, theme_AutoBg)

        var colorPatternStr = MMKVUtils.getInstance(getContext()).decodeString(SPKEY_WIDGET_COLOR_PATTERN_Custom, "")
        var colorPattern = YanColorPattern()
        colorPattern.fillDataWithStr(colorPatternStr)
        bgAlphaEnable = false

        if (themeType == theme_AutoBg) {
            widgetBgMenu?.setRightText("默认背景图")
            widgetBgMenu?.rightIcon?.visibility = View.INVISIBLE
            widgetBgMenu?.colorView?.visibility = View.INVISIBLE
        } else if (themeType == theme_Bg) {
            widgetBgMenu?.setRightText(null)
            widgetBgMenu?.rightIcon?.visibility = View.VISIBLE
            widgetBgMenu?.rightIcon?.setImageBitmap(widgetBg)
            widgetBgMenu?.colorView?.visibility = View.INVISIBLE
        } else {
            widgetBgMenu?.setRightText(null)
            widgetBgMenu?.rightIcon?.visibility = View.INVISIBLE
            widgetBgMenu?.colorView?.visibility = View.VISIBLE

            widgetBgMenu?.colorView?.fillDataWithColorPattern(colorPattern)
            widgetBgMenu?.colorView?.invalidate()

            bgAlphaEnable = true
        }

        // Disabled opacity controls are dimmed to half opacity, but they stay touchable; the
        // release handler enforces the rule.
        if (bgAlphaEnable) {
            bgAlphaTextView?.alpha = 1.0f
            widgetAlphaBar?.alpha = 1.0f
        } else {
            bgAlphaTextView?.alpha = 0.5f
            widgetAlphaBar?.alpha = 0.5f
        }

        widgewPreviewView?.updateBgTheme(themeType, widgetBg, colorPattern)
    }

    /**
     * Shows book, mode and interval rows only for a book source, with the interval row only in
     * random mode; content and attribution rows appear only for the manual source. A null bookName
     * shows the not-chosen label.
     */
    private fun updateSourceMenus() {
        val isBook = widgetConfig.sourceType == "book"
        sourceMenu?.setRightText(if (isBook) "我的文集" else "手动编辑")
        bookMenu?.setRightText(widgetConfig.bookName ?: "未选择")
        bookModeMenu?.setRightText(if (widgetConfig.bookMode == "random") "随机轮播" else "最新一条")
        intervalMenu?.setRightText("${widgetConfig.intervalHours} 小时")

        bookMenu?.visibility = if (isBook) View.VISIBLE else View.GONE
        bookModeMenu?.visibility = if (isBook) View.VISIBLE else View.GONE
        intervalMenu?.visibility = if (isBook && widgetConfig.bookMode == "random") View.VISIBLE else View.GONE
        contentMenu?.visibility = if (isBook) View.GONE else View.VISIBLE
        fromMenu?.visibility = if (isBook) View.GONE else View.VISIBLE
        updateContentText()
    }

    /**
     * Persists the config and then redraws the menus, which reload it from the store; the widget
     * is refreshed unless refreshWidget is false, and every call here uses the default.
     */
    private fun saveWidgetConfig(refreshWidget: Boolean = true) {
        YYWidgetCustomConfigStore.save(context, widgetConfig)
        updateSourceMenus()
        if (refreshWidget) {
            forceRefreshWidget(context!!, YanWidgetProvider_Custom::class.java)
        }
    }

    /**
     * Opens a text editor prefilled with the manual content; both finishing and cancelling save
     * whatever text is in the editor, with null stored as an empty string.
     */
    fun onTapContentMenu() {
        context?.let { ctx ->
            val moudle = YYCommonInputView(ctx)
            moudle.initConfig(this, "完成", "文字内容", false, true)
            moudle.editText?.setText(widgetConfig.manualContent)
            moudle.editText?.setHint("文字内容")
            moudle.onClickFinish = { text ->
                widgetConfig.manualContent = text ?: ""
                saveWidgetConfig()
            }
            moudle.onCancel = { text ->
                widgetConfig.manualContent = text ?: ""
                saveWidgetConfig()
            }
            moudle.showInView(rootView ?: UIUtils.getGlobalWindow())
        }
    }

    /**
     * Same as onTapContentMenu but edits the attribution; this one requires a non-null context
     * instead of skipping when it is absent.
     */
    fun onTapFromMenu() {
        val moudle = YYCommonInputView(context!!)
        moudle.initConfig(this, "完成", "文字出处", true, true)
        moudle.editText?.setText(widgetConfig.manualFrom)
        moudle.editText?.setHint("文字出处")
        moudle.onClickFinish = { text ->
            widgetConfig.manualFrom = text ?: ""
            saveWidgetConfig()
        }
        moudle.onCancel = { text ->
            widgetConfig.manualFrom = text ?: ""
            saveWidgetConfig()
        }
        moudle.showInView(rootView ?: UIUtils.getGlobalWindow())
    }

    /**
     * Switching source saves right away, so the rows toggle and the preview updates without any
     * further action.
     */
    private fun onTapSourceMenu() {
        val manualItem = YYActionSheetItem()
        manualItem.title = "手动编辑"
        manualItem.tag = ActionSheetTag_Default

        val bookItem = YYActionSheetItem()
        bookItem.title = "我的文集"
        bookItem.tag = ActionSheetTag_Photo

        val actionView = YYActionSheet(UIUtils.getContext()!!, arrayListOf(manualItem, bookItem))
        actionView.setOnClickActionSheetItem { it ->
            if (it.tag == ActionSheetTag_Default) {
                widgetConfig.sourceType = "manual"
                saveWidgetConfig()
            } else if (it.tag == ActionSheetTag_Photo) {
                widgetConfig.sourceType = "book"
                saveWidgetConfig()
            }
        }
        actionView.showInView(UIUtils.getGlobalWindow(rootView))
    }

    /**
     * Stops with a toast when the account has no books. A chosen book without a bookid is ignored;
     * an unnamed book gets a default name. Changing the book clears the cached cards, so content
     * is fetched for the new book.
     */
    private fun onTapBookMenu() {
        if (AccountManager.getSharedInstance().booklist.isEmpty()) {
            YYToast.makeText(context!!, "你还没有可选的文集", 1000).show()
            return
        }
        val chooseBookView = ChooseBookView(context!!)
        chooseBookView.showEmptyBook = false
        chooseBookView.setSelectedBookId_init(widgetConfig.bookId)
        chooseBookView.onChooseBook = { book ->
            book?.bookid?.let {
                widgetConfig.bookId = it
                widgetConfig.bookName = book.bookname ?: "未命名文集"
                widgetConfig.clearBookCache()
                saveWidgetConfig()
            }
        }
        chooseBookView.showInView(rootView ?: UIUtils.getGlobalWindow())
    }

    /**
     * Tag 2 means random and any other tag means latest; cached cards are cleared only when the
     * mode actually changes, but the config is saved either way.
     */
    private fun onTapBookModeMenu() {
        val latestItem = YYActionSheetItem()
        latestItem.title = "最新一条"
        latestItem.tag = 1

        val randomItem = YYActionSheetItem()
        randomItem.title = "随机轮播"
        randomItem.tag = 2

        val actionView = YYActionSheet(UIUtils.getContext()!!, arrayListOf(latestItem, randomItem))
        actionView.setOnClickActionSheetItem { it ->
            val newMode = if (it.tag == 2) "random" else "latest"
            if (widgetConfig.bookMode != newMode) {
                widgetConfig.bookMode = newMode
                widgetConfig.clearBookCache()
            }
            saveWidgetConfig()
        }
        actionView.showInView(UIUtils.getGlobalWindow(rootView))
    }

    /**
     * Each item's tag holds its hour count, so tapping the 8-hour item sets intervalHours to 8 and
     * the row then reads "8 小时".
     */
    private fun onTapIntervalMenu() {
        val items = arrayListOf(
            newIntervalItem(2),
            newIntervalItem(4),
            newIntervalItem(8),
            newIntervalItem(24)
        )
        val actionView = YYActionSheet(UIUtils.getContext()!!, items)
        actionView.setOnClickActionSheetItem { it ->
            widgetConfig.intervalHours = it.tag
            saveWidgetConfig()
        }
        actionView.showInView(UIUtils.getGlobalWindow(rootView))
    }

    private fun newIntervalItem(hours: Int): YYActionSheetItem {
        val item = YYActionSheetItem()
        item.title = "$hours 小时"
        item.tag = hours
        return item
    }

    /**
     * Opens the background panel with the stored theme and pattern preselected and handles its
     * three outcomes: default image, photo album and color pattern.
     */
    fun onTapWidgetBg() {
        context?.let {
            val themeType = MMKVUtils.getInstance(getContext()).decodeInt(SPKEY_THEMETYPE_Custom, YanWidgetProvider.theme_AutoBg)
            val colorPatternStr = MMKVUtils.getInstance(getContext()).decodeString(SPKEY_WIDGET_COLOR_PATTERN_Custom, "")

            val dialog = YYWidgetBgChoosePanel(context!!)
            dialog.doSelectInitItem(themeType, colorPatternStr)
            dialog.showInView(UIUtils.getGlobalWindow())
            dialog.autoPhotoButton?.setText("使用默认背景图")

            // Switching to the default image only changes the stored theme; the saved photo path
            // and pattern stay in place for later.
            dialog.onChooseAutoBg = {
                MMKVUtils.getInstance(getContext()).encode(SPKEY_THEMETYPE_Custom, theme_AutoBg)
                updateBgMenuAndCustomView()
                forceRefreshWidget(context!!, YanWidgetProvider_Custom::class.java)
            }
            dialog.onChoosePhotoAlbumBg = {
                openPhotoAlbum()
            }
            // A non-null pattern string stores the pure theme together with its colors; the
            // previous string is read first so the opacity can be compared.
            dialog.onChoosePattern = { colorPattern ->
                dialog.close()

                var newColorStr = colorPattern.colorStr
                var lastColorStr = MMKVUtils.getInstance(getContext()).decodeString(SPKEY_WIDGET_COLOR_PATTERN_Custom, "")

                if (newColorStr != null) {
                    MMKVUtils.getInstance(getContext()).encode(SPKEY_THEMETYPE_Custom, theme_Pure)
                    MMKVUtils.getInstance(getContext()).encode(SPKEY_WIDGET_COLOR_PATTERN_Custom, newColorStr)
                }

                updateBgMenuAndCustomView()

                if (!newColorStr.equals(lastColorStr)) {
                    // Opacity is reset only when the pattern differs from the stored one, so
                    // picking the same color again keeps the user's slider position; 100 is in
                    // slider units and is converted before reaching the preview.
                    var bgAlpha = 100

                    // 纯白背景默认使用较低的不透明度
                    if (newColorStr.equals("#ffffff,#ffffff")) {
                        bgAlpha = 30
                    }
                    widgetAlphaBar?.progress = bgAlpha
                    MMKVUtils.getInstance(getContext()).encode(SPKEY_WIDBGALPHA_Custom, bgAlpha)

                    widgewPreviewView?.updateBgAlpha(YanWidgetProvider.bgAlphaFromSeekBarValue(bgAlpha))
                }

                forceRefreshWidget(context!!, YanWidgetProvider_Custom::class.java)

            }
        }
    }

    /**
     * Without storage permission a toast is shown and nothing opens. Otherwise it prefers an
     * ACTION_PICK gallery intent, but only if PackageManager finds an activity for it; if not, it
     * falls back to an ACTION_GET_CONTENT chooser for any image type.
     */
    private fun openPhotoAlbum() {
        if (!YYPermissionManager.checkPermissions(Permission.Group.STORAGE)) {
            YYPermissionManager.toastPerMissionFail("访问相册")
        } else {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

            val pm = ContextUtils.getAppContext().getPackageManager()
            val resInfos: MutableList<ResolveInfo>? = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfos!=null && resInfos.isNotEmpty()) {
                startActivityForResult(intent, IMAGE_REQUEST_CODE)
            } else {
                val intent = Intent()
                intent.setType("image/*")
                intent.setAction(Intent.ACTION_GET_CONTENT)
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_REQUEST_CODE)
            }
        }
    }

    /**
     * Handles only successful results for IMAGE_REQUEST_CODE with data. It first decodes just the
     * bounds to get the size without allocating pixels, then decodes with the sample size computed
     * from those dimensions, then rotates by the EXIF degree when positive.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && requestCode == IMAGE_REQUEST_CODE) {
                val imgUri = data.data
                val path = FileUtils.parsePicturePath(ContextUtils.getAppContext(), imgUri)
                //获取图片宽高和角度
                var option = BitmapFactory.Options()
                option.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, option)
                val width = option.outWidth
                val height = option.outHeight

                option.inJustDecodeBounds = false
                option.inSampleSize = ImageUtils.calcSampleSize(width, height)
                val bmp = BitmapFactory.decodeFile(path, option)
                var degree = ImageUtils.readPictureDegree(path)
                val img = if (degree > 0)
                    ImageUtils.rotaingImageView(degree, bmp)
                else
                    bmp

                // Landscape or square images skip cropping and are compressed to MAX_IMAGE_WIDTH;
                // the uncompressed bitmap is recycled only when compression returned a different
                // object. Portrait images go to the square crop overlay.
                if (img == null || img.width >= img.height) {
                    val compressBmp = ImageUtils.compressBitmapSize(img, ImageUtils.MAX_IMAGE_WIDTH)
                    if (compressBmp != img) {
                        img.recycle()
                    }
                    //压缩到固定宽度，避免太大，后面处理耗费过多资源
                    onFinishChoosePic(compressBmp)
                } else {
                    openImageCrop(img)
                }
            }
        }
    }

    /**
     * Uses a square crop viewport as tall as the screen is wide and places the caption above it
     * and the buttons below it, measured from the middle. For example, on a 1080px-wide screen the
     * caption's bottom margin is 540 plus 40dp, and the buttons' top margin is 540 plus 50dp.
     */
    private fun openImageCrop(bitmap: Bitmap) {
        val cropViewHeight = UIUtils.screenWidth / 1.0f

        //调整文案和按钮位置
        var lp = cropView?.topTv?.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = (cropViewHeight / 2).toInt() + UIUtils.dip2Px(40)
        cropView?.topTv?.layoutParams = lp

        lp = cropView?.bottomButtonWrap?.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = (cropViewHeight / 2).toInt() + UIUtils.dip2Px(50)
        cropView?.bottomButtonWrap?.layoutParams = lp

        cropView?.cropView?.setViewportRatio(1.0f)
        cropView?.cropView?.setImageBitmap(bitmap)

        cropView?.show()
    }

    /**
     * Compresses the cropped bitmap and recycles the crop output once a new bitmap replaces it; a
     * null compression result saves nothing.
     */
    private fun onFinishImageCrop(bitmap: Bitmap) {
        val compressBmp = ImageUtils.compressBitmapSize(bitmap, ImageUtils.MAX_IMAGE_WIDTH)

        if (compressBmp != bitmap) {
            bitmap.recycle()
        }

        if (null != compressBmp) { //剪切到固定宽度，避免太大，后面处理耗费过多资源
            onFinishChoosePic(compressBmp)
        }
    }



    /**
     * Writes the image to the fixed widgetbg_cus.jpg in the config directory, replacing any
     * earlier photo. Only after the write succeeds are the bitmap and path kept, the theme
     * switched to theme_Bg, the menu and preview redrawn and the widget refreshed; a failed write
     * leaves the old background and shows a retry toast.
     */
    private fun onFinishChoosePic(img: Bitmap?) {
        img?.let {
            val bgDirPath = FileUtils.getConfDir()
            val path = bgDirPath + "widgetbg_cus" + ".jpg"
            val result = FileUtils.saveImageToFilePath(img, path)
            if (result) {
                widgetBg = img
                widgetBgPath = path

                MMKVUtils.getInstance(getContext()).encode(SPKEY_WIDGETBG_CUSTOM, widgetBgPath)
                MMKVUtils.getInstance(getContext()).encode(SPKEY_THEMETYPE_Custom, theme_Bg)

                updateBgMenuAndCustomView()

                forceRefreshWidget(context!!, YanWidgetProvider_Custom::class.java)

                YYToast.makeText(context!!, "请在桌面查看效果", 1000).show()
            } else {
                YYToast.makeText(context!!, "保存图片失败，请重试", 1000).show()
            }
        }
    }



    override fun getTitleContent(): String {
        return "桌面小部件"
    }
}

/*
 * Draws a customizable home-screen widget. Its text comes either from manually entered content or
 * from cards fetched for a chosen book, and its background is a plain color, a user-picked image,
 * or a default image overlaid later by the card's own picture. onUpdate loads the
 * YYWidgetCustomConfig once, lets prepareContentIfNeed pick or rotate the current card, and then
 * builds and pushes one RemoteViews per widget id. requestBookCards fetches cards in the
 * background, saves them into a freshly loaded config on the UI dispatcher and calls onUpdate
 * again. The companion fields contentType, currentCardJson and curTheme are written inside each
 * onUpdate iteration before the click intents that read them are built.
 */
package com.taltenia.GongMing.widget.Widget_Custom

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.bumptech.glide.request.transition.Transition
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.UI.Activity.Setting.YYWidgetSettingActivity
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.ImageUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.MMKVUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.taltenia.GongMing.widget.YanAppWidgetTarget
import com.taltenia.GongMing.widget.YanCenterInsideDownSample
import com.taltenia.GongMing.widget.YanWidgetProvider.Companion.DEBUG_WIDGET
import com.taltenia.GongMing.widget.YanWidgetProvider.Companion.barValueFromBgAlpha
import com.taltenia.GongMing.widget.YanWidgetProvider.Companion.barValueFromContentSize
import com.taltenia.GongMing.widget.YanWidgetProvider.Companion.bgAlphaFromSeekBarValue
import com.taltenia.GongMing.widget.YanWidgetProvider.Companion.contentSizeFromSeekBarValue
import com.taltenia.GongMing.widget.YanWidgetProvider.Companion.defaultBgAlpha
import com.taltenia.GongMing.widget.YanWidgetProvider.Companion.defaultContentTextSize
import com.taltenia.GongMing.widget.YanWidgetProvider.Companion.fromSizeFromSeekBarValue
import com.taltenia.GongMing.widget.calcMaxLine
import com.taltenia.GongMing.widget.Extra_AccountChanged
import com.taltenia.GongMing.widget.getBgRoundBgImage
import com.taltenia.GongMing.widget.getWidgetSizeAndPadding
import com.taltenia.GongMing.widget.hasLogined
import com.taltenia.GongMing.widget.isAutoRoundWidget
import com.taltenia.GongMing.widget.isMiuiWidgetSupported
import com.taltenia.GongMing.widget.isVip
import com.taltenia.GongMing.widget.parseColorPattern
import com.taltenia.GongMing.widget.YanWidgetType_Custom

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * Both the class and baseLayoutId are open, so a subclass can render this logic into another
 * layout by overriding baseLayoutId.
 */
open class YanWidgetProvider_Custom : AppWidgetProvider() {

    /**
     * Companion values live for the whole process, so they outlast any single provider instance
     * and are shared by all of them.
     */
    companion object{
        /**
         * Only ContentType_Content lets getOpenCardIntent open the card detail page; the other
         * three states send taps to settings or login instead.
         */
        private val ContentType_Content = 0 //正常展示
        private var ContentType_NoLogin = 1 //未登录
        private var ContentType_NoVip = 2 //非会员
        private var ContentType_Empty = 3 //空文集或暂无卡片

        /**
         * Rewritten for each widget id in onUpdate, then read by getOpenCardIntent later in that
         * same iteration.
         */
        private var contentType = ContentType_Content
        /**
         * JSON of the card currently shown, passed to the detail page as the "today_card" extra.
         * It is cleared when the user is logged out, is not VIP, or the source is not a usable
         * book.
         */
        private var currentCardJson: String? = null
        /**
         * Reloaded from MMKV at the start of each onUpdate, defaulting to Theme_AutoBg. A Theme_Bg
         * value without a wallpaper path is lowered to Theme_Pure, and that lowered value stays
         * for the remaining ids of the same call.
         */
        private var curTheme: Int = 0

        /**
         * Key for the file path of the user's background image, which the Theme_Bg branch decodes
         * with BitmapFactory.decodeFile.
         */
        val SPKEY_WIDGETBG_CUSTOM = "SPKEY_WIDGETBG_CUSTOM"
        /**
         * Stored under SPKEY_THEMETYPE_Custom. Any stored value other than Theme_Pure, or Theme_Bg
         * with a path, falls into the auto-background branch of onUpdate.
         */
        val Theme_Pure = 1
        val Theme_Bg = 3
        val Theme_AutoBg = 4
        // 自定义小组件设置页按小写名读取主题值
        @JvmField val theme_Pure = Theme_Pure
        @JvmField val theme_Bg = Theme_Bg
        @JvmField val theme_AutoBg = Theme_AutoBg
        /**
         * Holds one of the Theme_* values; the default when nothing is stored is Theme_AutoBg.
         */
        val SPKEY_THEMETYPE_Custom = "yy_widget_theme_Custom"
        /**
         * Holds a "background,text" color string for parseColorPattern. The first parsed color
         * tints the background and the last colors the text and top bar; the default is
         * "#FFFFFF,#000000".
         */
        val SPKEY_WIDGET_COLOR_PATTERN_Custom = "SPKEY_WIDGET_COLOR_PATTERN_Custom"
        /**
         * Stores a seek-bar position, which bgAlphaFromSeekBarValue turns into the image alpha.
         */
        val SPKEY_WIDBGALPHA_Custom = "SPKEY_WIDBGALPHA_Custom"
        /**
         * Stores a seek-bar position, not a dip size. contentSizeFromSeekBarValue and
         * fromSizeFromSeekBarValue derive the two text sizes from it, and calcMaxLine uses it too.
         */
        val SPKEY_WIDTEXTSIZE_Custom = "SPKEY_WIDTEXTSIZE_Custom"
        val SPKEY_WIDGET_CONTENT_CUSTOM = "SPKEY_WIDGET_CONTENT_CUSTOM"
        val SPKEY_WIDGET_FROM_CUSTOM = "SPKEY_WIDGET_FROM_CUSTOM"

        /**
         * 5 * 60 * 1000 = 300000 ms. When no card is cached, a new fetch is sent only if
         * lastSwitchTime is at least this old. For example, a timestamp 4 minutes old sends
         * nothing and one 6 minutes old sends a request.
         */
        private const val BookRequestThrottleInterval = 5 * 60 * 1000L
        private var curTopBarTintColor: Int = Color.WHITE //content from底色

        /**
         * Holds "widgetId-picPath" keys for Glide loads still in flight. A key is added before
         * loading and removed on success or failure, so the same picture is not requested twice
         * for one widget.
         */
        private val loadingImagePaths = hashSetOf<String>()
    }

    private var isFullReloading = false


    /**
     * Entry point for framework updates, and also for onReceive and the requestBookCards
     * callbacks. It returns early when the ids or the context are null, but only after
     * super.onUpdate and the debug log have run.
     */
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {

        showToast("一言 widget - onUpdate...",context)

        if (DEBUG_WIDGET)
        LogUtils.writeLog(DateTimeUtils.getCurrentTime()+" 一言widget - onUpdate")

        super.onUpdate(context, appWidgetManager, appWidgetIds)

        if (appWidgetIds == null || context == null) return

        // Loaded once per call and shared by every id. prepareContentIfNeed may advance and save
        // it or start a network request, so it runs once here rather than once per widget.
        val widgetConfig = YYWidgetCustomConfigStore.load(context)
        val currentCard = prepareContentIfNeed(widgetConfig, context, appWidgetIds)

        //进行一系列配置
        curTheme =
            MMKVUtils.getInstance(context).decodeInt(SPKEY_THEMETYPE_Custom, Theme_AutoBg)

        // Evaluated once for all ids. Together with autoRoundWidget it decides whether an image
        // goes unchanged into yy_today_miui_image or is first drawn rounded into
        // yy_today_bg_image.
        val miuiWidgetSupported = isMiuiWidgetSupported(context)

        //将每一个小部件实例的显示内容更新
        appWidgetIds.forEachIndexed { index, id ->
            var autoRoundWidget: Boolean = isAutoRoundWidget()
            // A new RemoteViews for each id is pushed by updateAppWidget at the end of the
            // iteration. The Glide target also receives it, so the card picture can be applied
            // after that push.
            val remoteView = RemoteViews(context.packageName, baseLayoutId())

            //去设置页面
            remoteView.setOnClickPendingIntent(R.id.yy_today_label, getWidgetSettingIntent(context))
            // Both top-bar icons open the widget settings page, or the login screen when logged
            // out.
            remoteView.setOnClickPendingIntent(R.id.yy_today_theme, getWidgetSettingIntent(context))


            // Seek-bar position with a default of barValueFromContentSize(defaultContentTextSize),
            // so the default maps back to the default text size.
            val contentTextSize = MMKVUtils.getInstance(context).decodeInt(
                SPKEY_WIDTEXTSIZE_Custom,
                barValueFromContentSize(defaultContentTextSize)
            )
            //根据小部件尺寸计算大小和边距
            val sizeAndPadding = getWidgetSizeAndPadding(context, id, miuiWidgetSupported || autoRoundWidget)
            // Result indexes are [0] width, [1] height and [2] vertical padding. The padding is
            // applied to top and bottom, while left and right use the fixed textwrap dimension.
            val widgetWidth = sizeAndPadding[0]
            val widgetHeight = sizeAndPadding[1]
            val padding = sizeAndPadding[2]
            remoteView.setViewPadding(
                R.id.yy_today_wrap_panel, UIUtils.getDimentionInPixel(
                    R.dimen.yy_today_widget_textwrap_padding
                ), padding, UIUtils.getDimentionInPixel(R.dimen.yy_today_widget_textwrap_padding), padding
            )
            // 取不到高度时按自动圆角处理
            if (widgetHeight == 0)
                // This changes which image path the themes below take, and also which view
                // loadCardBgIfNeed targets.
                autoRoundWidget = true
            // Text height is the widget height minus top and bottom padding; for example, height
            // 200 and padding 20 give 160. The line limit is set only when calcMaxLine returns a
            // positive value, otherwise the layout's own limit stays.
            val maxLine = calcMaxLine(widgetHeight - padding * 2, context, contentTextSize)
            if (maxLine > 0)
                remoteView.setInt(R.id.yy_today_content, "setMaxLines", maxLine)


            // May be null. It is forced to null in the logged-out and non-VIP branches, so a
            // Theme_Bg choice then falls back to the pure-color theme below.
            var wallpaperFilePath =
                MMKVUtils.getInstance(context).decodeString(SPKEY_WIDGETBG_CUSTOM, null)

            val loginStatus = hasLogined(context)

            // Three content states follow: logged out, logged in but not VIP, and VIP, where the
            // text comes from the config. Text sizes are set only in the VIP branch.
            if (!loginStatus) {
                //未登录不展示
                remoteView.setTextViewText(R.id.yy_today_content, "请先在App内登录再使用窗口小部件")
                remoteView.setTextViewText(R.id.yy_today_from, "")

                contentType = ContentType_NoLogin
                wallpaperFilePath = null
                currentCardJson = null
            } else {
                //仅限VIP
                if (!isVip(context)) {
                    remoteView.setTextViewText(R.id.yy_today_content, "窗口小部件为会员功能。成为会员后，还可使用更多高级功能。点击查看->")
                    remoteView.setTextViewText(R.id.yy_today_from, "")

                    contentType = ContentType_NoVip
                    wallpaperFilePath = null
                    currentCardJson = null
                } else {
                    remoteView.setTextViewTextSize(
                        R.id.yy_today_content, TypedValue.COMPLEX_UNIT_DIP,
                        contentSizeFromSeekBarValue(contentTextSize)
                    )
                    remoteView.setTextViewTextSize(
                        R.id.yy_today_from, TypedValue.COMPLEX_UNIT_DIP,
                        fromSizeFromSeekBarValue(contentTextSize)
                    )
                    // The Triple's first value is the text, its second the source line and its
                    // third the content type that getOpenCardIntent checks.
                    val displayContent = getDisplayContent(widgetConfig, currentCard)
                    contentType = displayContent.third
                    // Null when no card was prepared, for example for manual content, so taps then
                    // go to settings even though the type is ContentType_Content.
                    currentCardJson = currentCard?.toJsonString_widget()

                    val content = displayContent.first
                    val from = displayContent.second


                    remoteView.setTextViewText(R.id.yy_today_content, content)
                    remoteView.setTextViewText(R.id.yy_today_from, from)
                }
            }

            //设置页面点击
            remoteView.setOnClickPendingIntent(R.id.yy_today_content, getOpenSettingIntent(context))
            remoteView.setOnClickPendingIntent(R.id.yy_today_from, getOpenSettingIntent(context))


            //处理背景颜色和透明度等
            val colorPatternString = MMKVUtils.getInstance(context)
                .decodeString(SPKEY_WIDGET_COLOR_PATTERN_Custom, "#FFFFFF,#000000")
            // When the flag is false, the root background is set to color 0, which is fully
            // transparent, so only the layout's own background views show.
            if (miuiWidgetSupported.not()) {
                remoteView.setInt(android.R.id.background, "setBackgroundColor", 0)
            }


            // 当图片主题在之前选定且mmkv中bgPath被清空时，调整颜色模式为纯色主题
            if (curTheme == Theme_Bg && (wallpaperFilePath == null || wallpaperFilePath.isEmpty()))
                curTheme = Theme_Pure

            // White is the default text color. Only the pure theme with a parsable color pattern
            // replaces it.
            remoteView.setTextColor(R.id.yy_today_content, Color.WHITE)
            remoteView.setTextColor(R.id.yy_today_from, Color.WHITE)

            // The second branch is reached only with a non-empty path, because an empty or null
            // path was already lowered to Theme_Pure. Theme_AutoBg and any unknown stored value go
            // to the last branch.
            when {
                curTheme == Theme_Pure -> { // 纯色
                    remoteView.setViewVisibility(R.id.yy_today_bg_light, View.VISIBLE)
                    remoteView.setViewVisibility(R.id.yy_today_bg_image, View.INVISIBLE)

                    //Miui相关
                    remoteView.setViewVisibility(R.id.yy_today_miui_image, View.INVISIBLE)
                    remoteView.setViewVisibility(R.id.yy_today_miui_mask, View.INVISIBLE)

                    // With a single parsed color, first() and last() are the same color. With an
                    // empty result, the text stays white and the top bar keeps its current tint.
                    val colorPattern = parseColorPattern(colorPatternString)
                    if (colorPattern.isNotEmpty()) {
                        remoteView.setInt(
                            R.id.yy_today_bg_light,
                            "setColorFilter",
                            colorPattern.first()
                        )
                        remoteView.setTextColor(R.id.yy_today_content, colorPattern.last())
                        remoteView.setTextColor(R.id.yy_today_from, colorPattern.last())
                        tintTopBar(remoteView, colorPattern.last())
                    }
                    // The comparison is exact and case-sensitive, so the default "#FFFFFF,#000000"
                    // never matches. For the all-white pattern the default alpha is 51, otherwise
                    // defaultBgAlpha, stored as a seek-bar position.
                    val bgAlpha = when {
                        colorPatternString == "#ffffff,#ffffff" -> 51
                        else -> defaultBgAlpha
                    }
                    var widgetBgAlpha =
                        MMKVUtils.getInstance(context)
                            .decodeInt(SPKEY_WIDBGALPHA_Custom, barValueFromBgAlpha(bgAlpha))
                    // For the all-white pattern the seek-bar position is capped before conversion;
                    // a stored 90 becomes 70.
                    if (colorPatternString == "#ffffff,#ffffff" && widgetBgAlpha > 70)
                        widgetBgAlpha = 70
                    remoteView.setInt(
                        R.id.yy_today_bg_light,
                        "setImageAlpha",
                        bgAlphaFromSeekBarValue(widgetBgAlpha)
                    )
                }
                curTheme == Theme_Bg && wallpaperFilePath != null -> { // 图片背景
                    remoteView.setViewVisibility(R.id.yy_today_bg_light, View.INVISIBLE)

                    // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
                    // that result is passed on unchanged.
                    val bgBitmap = BitmapFactory.decodeFile(wallpaperFilePath)
                    // The image is pre-rounded into yy_today_bg_image only when neither rounding
                    // flag is set. Otherwise the raw image goes to yy_today_miui_image with its
                    // mask shown.
                    if (miuiWidgetSupported.not() && autoRoundWidget.not()) {
                        val roundBgImage = getBgRoundBgImage(
                            widgetWidth,
                            widgetHeight,
                            context, appWidgetManager, appWidgetIds[index], bgBitmap
                        )

                        remoteView.setViewVisibility(R.id.yy_today_bg_image, View.VISIBLE)
                        remoteView.setImageViewBitmap(R.id.yy_today_bg_image, roundBgImage)
                    } else {
                        remoteView.setViewVisibility(R.id.yy_today_miui_image, View.VISIBLE)
                        remoteView.setViewVisibility(R.id.yy_today_miui_mask, View.VISIBLE)
                        remoteView.setImageViewBitmap(R.id.yy_today_miui_image, bgBitmap)
                    }
                    tintTopBar(remoteView, Color.WHITE)
                }
                else -> { // 自动背景
                    remoteView.setViewVisibility(R.id.yy_today_bg_light, View.INVISIBLE)

                    // The Resources.getDrawable overload that takes a theme exists from LOLLIPOP
                    // (API 21); older versions use the single-argument call.
                    val drawable = when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ->
                            context.resources.getDrawable(R.mipmap.today_preview_bg3, context.theme)
                        else -> context.resources.getDrawable(R.mipmap.today_preview_bg3)
                    }

                    // Uses the same split as the image theme. Here the drawable is converted to a
                    // bitmap for the unrounded path.
                    if (miuiWidgetSupported.not() && autoRoundWidget.not()) {
                        val roundBgImage = getBgRoundBgImage(
                            widgetWidth,
                            widgetHeight,
                            context, appWidgetManager, appWidgetIds[index], drawable
                        )

                        remoteView.setViewVisibility(R.id.yy_today_bg_image, View.VISIBLE)
                        remoteView.setImageViewBitmap(R.id.yy_today_bg_image, roundBgImage)
                    } else {
                        remoteView.setViewVisibility(R.id.yy_today_miui_image, View.VISIBLE)
                        remoteView.setViewVisibility(R.id.yy_today_miui_mask, View.VISIBLE)
                        remoteView.setImageViewBitmap(
                            R.id.yy_today_miui_image,
                            ImageUtils.drawableToBitmap(drawable)
                        )
                    }
                    // Only the auto theme then starts loading the card's own picture over this
                    // default image, and only when the card has a picpath.
                    tintTopBar(remoteView, Color.WHITE)

                    // 加载Glide图片
                    loadCardBgIfNeed(
                        currentCard, context, remoteView, id, widgetWidth,
                        widgetHeight, miuiWidgetSupported || autoRoundWidget
                    )
                }
            }

            //背景图片初步更新
            appWidgetManager?.updateAppWidget(appWidgetIds[index], remoteView)
        }
    }

    /**
     * Returns the card to show and may rotate it, save the config or fetch cards. When
     * canShowContent is false it returns null without touching currentCardJson. Every
     * requestBookCards call here happens only after bookId has been checked as non-empty.
     */
    private fun prepareContentIfNeed(
        widgetConfig: YYWidgetCustomConfig,
        context: Context,
        appWidgetIds: IntArray,
    ): BaseTextCard? {
        if (!canShowContent(context)) {
            return null
        }

        if (widgetConfig.sourceType != "book") {
            currentCardJson = null
            return null
        }

        val bookId = widgetConfig.bookId
        if (bookId.isNullOrEmpty()) {
            currentCardJson = null
            return null
        }

        if (widgetConfig.bookMode == "latest") {
            val now = System.currentTimeMillis()
            // In latest mode a cached card triggers a silent refresh on every update. The callback
            // redraws only if the first card's JSON changed, so a repeated identical result stops
            // the cycle.
            val hasCards = widgetConfig.currentCard() != null
            if (!hasCards) {
                if (now - widgetConfig.lastSwitchTime >= BookRequestThrottleInterval) {
                    requestBookCards(context, widgetConfig, "latest", appWidgetIds)
                }
            } else {
                requestBookCards(context, widgetConfig, "latest", appWidgetIds, silent = true)
            }
            return widgetConfig.currentCard()
        }

        val now = System.currentTimeMillis()
        val currentCard = widgetConfig.currentCard()
        if (currentCard == null) {
            if (now - widgetConfig.lastSwitchTime >= BookRequestThrottleInterval) {
                requestBookCards(context, widgetConfig, "random", appWidgetIds)
            }
            return null
        }

        // intervalHours is converted to milliseconds; for example, 2 hours gives 7,200,000. An
        // interval of 0 advances the index on every update.
        val intervalMillis = widgetConfig.intervalHours.toLong() * 60L * 60L * 1000L
        // A cached card with no timestamp starts the clock without advancing, so the first
        // rotation comes one full interval later.
        if (widgetConfig.lastSwitchTime <= 0L) {
            widgetConfig.lastSwitchTime = now
            YYWidgetCustomConfigStore.save(context, widgetConfig)
            return currentCard
        }

        if (now - widgetConfig.lastSwitchTime >= intervalMillis) {
            widgetConfig.currentIndex += 1
            widgetConfig.lastSwitchTime = now
            // Example: with 5 cards, index 4 becomes 5, which is ≥ 5, so it resets to 0. The index
            // is saved before a new random batch is requested, and the card returned comes from
            // the list still held until the callback replaces it.
            if (widgetConfig.currentIndex >= widgetConfig.cards.size) {
                widgetConfig.currentIndex = 0
                YYWidgetCustomConfigStore.save(context, widgetConfig)
                requestBookCards(context, widgetConfig, "random", appWidgetIds)
                return widgetConfig.currentCard()
            }
            YYWidgetCustomConfigStore.save(context, widgetConfig)
        }

        return widgetConfig.currentCard()
    }

    /**
     * The checks run in order. Manual source comes first, then a missing book, then a present
     * card, then a finished but empty fetch, then a loading message for each mode. lastSwitchTime
     * > 0 separates a finished fetch from one not yet done, and the non-silent failure path also
     * stamps it.
     */
    private fun getDisplayContent(
        widgetConfig: YYWidgetCustomConfig,
        currentCard: BaseTextCard?,
    ): Triple<String, String, Int> {
        // Manual text falls back to the prompt when empty. manualFrom is used as the source line
        // unchanged.
        if (widgetConfig.sourceType != "book") {
            return Triple(
                widgetConfig.manualContent.ifEmpty { "「点击小部件可自定义此处内容。」" },
                widgetConfig.manualFrom,
                ContentType_Content,
            )
        }

        val bookId = widgetConfig.bookId
        return when {
            bookId.isNullOrEmpty() -> {
                Triple("请先在设置页中选择一个文集。", "", ContentType_Empty)
            }

            currentCard != null -> {
                Triple(
                    currentCard.trimedContent().orEmpty(),
                    currentCard.from.orEmpty(),
                    ContentType_Content,
                )
            }

            widgetConfig.lastSwitchTime > 0L && widgetConfig.cards.isEmpty() -> {
                Triple("该文集暂无适合小组件展示的卡片。", "", ContentType_Empty)
            }

            widgetConfig.bookMode == "random" -> {
                Triple("正在加载「${widgetConfig.bookName ?: "我的文集"}」的随机内容...", "", ContentType_Empty)
            }

            else -> {
                Triple("正在加载「${widgetConfig.bookName ?: "我的文集"}」的最新内容...", "", ContentType_Empty)
            }
        }
    }

    /**
     * Posts bookid and mode. forceMode is also compared with the config's bookMode when the result
     * arrives, and a mismatch discards the result.
     */
    private fun requestBookCards(
        context: Context,
        widgetConfig: YYWidgetCustomConfig,
        forceMode: String,
        appWidgetIds: IntArray,
        silent: Boolean = false,
    ) {
        val map = hashMapOf(
            "bookid" to widgetConfig.bookId!!,
            "mode" to forceMode,
        )
        // The request runs on asyncDispatch. The parsed result is applied inside asyncUI, where
        // the config is reloaded, saved and redrawn.
        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspBody(
                YYHttpRequestUtils.url_GetWidgetBookCard,
                YYHttpRequestUtils.BASE_URL,
                map,
                { responseBody ->
                    val textCards = try {
                        // A null body or invalid JSON yields null, which is dropped without a save
                        // or timestamp. The throttle then still counts from the previous
                        // lastSwitchTime.
                        GsonUtils.gsonInstance.fromJson(
                            responseBody?.string(),
                            TextCardList::class.java,
                        )
                    } catch (e: Exception) {
                        null
                    }
                    asyncUI {
                        if (textCards == null) return@asyncUI

                        // 请求期间文集或模式已变更时丢弃结果
                        val latestConfig = YYWidgetCustomConfigStore.load(context)
                        // The config is reloaded rather than using the captured one, so settings
                        // changed during the request are kept. The result is dropped if the book,
                        // the source type or the mode no longer match.
                        if (
                            latestConfig.bookId != widgetConfig.bookId ||
                            latestConfig.sourceType != "book" ||
                            latestConfig.bookMode != forceMode
                        ) return@asyncUI

                        // The current card's JSON is captured before and after replacing the list,
                        // which resets to index 0, so a silent refresh can tell whether the shown
                        // card changed.
                        val oldCardJson = latestConfig.currentCard()?.toJsonString_widget()
                        latestConfig.cards = textCards.textcardlist
                        latestConfig.currentIndex = 0
                        latestConfig.lastSwitchTime = System.currentTimeMillis()
                        YYWidgetCustomConfigStore.save(context, latestConfig)
                        val newCardJson = latestConfig.currentCard()?.toJsonString_widget()

                        // A non-silent request always redraws every id passed in. A silent one
                        // redraws only when the shown card's JSON differs.
                        if (!silent || oldCardJson != newCardJson) {
                            onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds)
                        }
                    }
                },
                { _, _ ->
                    asyncUI {
                        // Silent failures change nothing. A visible failure clears the book cache,
                        // stamps the time, which starts the throttle, and redraws so the loading
                        // text is replaced.
                        if (silent.not()) {
                            val latestConfig = YYWidgetCustomConfigStore.load(context)
                            latestConfig.clearBookCache()
                            latestConfig.lastSwitchTime = System.currentTimeMillis()
                            YYWidgetCustomConfigStore.save(context, latestConfig)
                            onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds)
                        }
                    }
                },
            )
        }
    }

    /**
     * Loads the card picture into the same RemoteViews and pushes it once ready. Nothing happens
     * when picpath is null or empty, or when this widget already has the same path in flight.
     */
    private fun loadCardBgIfNeed(
        currentCard: BaseTextCard?,
        context: Context,
        remoteView: RemoteViews,
        widgetId: Int,
        widgetWidth: Int,
        widgetHeight: Int,
        useAutoRoundWidget: Boolean,
    ) {
        val picPath = currentCard?.picpath
        // The key includes the widget id; for example, widget 12 with "a.jpg" gives "12-a.jpg", so
        // different widgets load the same picture separately.
        val loadingCacheKey = "$widgetId-$picPath"
        if (picPath.isNullOrEmpty().not() && loadingImagePaths.contains(loadingCacheKey).not()) {
            loadingImagePaths.add(loadingCacheKey)
            val imageViewId = when (useAutoRoundWidget) {
                true -> R.id.yy_today_miui_image
                false -> R.id.yy_today_bg_image
            }
            // The Glide request uses the application context, which ties it to the application's
            // lifecycle rather than to the receiver's context.
            val appContext = context.applicationContext
            GlideApp
                .with(appContext)
                .asBitmap()
                .override(ImageUtils.MAX_Widget_IMAGE_WIDTH, ImageUtils.MAX_Widget_IMAGE_WIDTH)
                .centerInside()
                .load(picPath)
                .downsample(YanCenterInsideDownSample())
                .into(object : YanAppWidgetTarget(appContext, imageViewId, remoteView, intArrayOf(widgetId)) {
                    // Makes the image views visible first. Then it either hands the bitmap to
                    // YanAppWidgetTarget for imageViewId, or draws a rounded copy into
                    // yy_today_bg_image and pushes it with update(). The in-flight key is removed
                    // in both cases.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        this@YanWidgetProvider_Custom.showBgImageView(remoteViews, useAutoRoundWidget, true)
                        if (useAutoRoundWidget) {
                            // 加载到指定ImageViewId上自动展示
                            super.onResourceReady(resource, transition)
                        } else {
                            // 不支持自动圆角时，绘制圆角大图作为背景展示
                            val round = getBgRoundBgImage(
                                widgetWidth,
                                widgetHeight,
                                this.context, AppWidgetManager.getInstance(this.context),
                                this.widgetIds.first(), resource
                            )
                            remoteViews.setImageViewBitmap(R.id.yy_today_bg_image, round)
                            this.update()
                        }

                        loadingImagePaths.remove(loadingCacheKey)
                    }

                    // Removing the key lets a later onUpdate try this picture again.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        loadingImagePaths.remove(loadingCacheKey)
                    }
                })
        }
    }


    /**
     * Does nothing for a null RemoteViews. show=true with the flag set shows the unrounded image
     * and its mask and leaves yy_today_bg_image as it is. Without the flag it shows the rounded
     * view and hides the other two. show=false hides all three.
     */
    internal fun showBgImageView(
        remoteView: RemoteViews?,
        isMiuiSupported: Boolean,
        show: Boolean
    ) {
        remoteView?.apply {
            if (show) {
                if (isMiuiSupported) {
                    setViewVisibility(R.id.yy_today_miui_image, View.VISIBLE)
                    setViewVisibility(R.id.yy_today_miui_mask, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.yy_today_bg_image, View.VISIBLE)
                    setViewVisibility(R.id.yy_today_miui_image, View.INVISIBLE)
                    setViewVisibility(R.id.yy_today_miui_mask, View.INVISIBLE)
                }
            } else {
                setViewVisibility(R.id.yy_today_miui_image, View.INVISIBLE)
                setViewVisibility(R.id.yy_today_miui_mask, View.INVISIBLE)
                setViewVisibility(R.id.yy_today_bg_image, View.INVISIBLE)
            }
        }
    }

    /**
     * setInt with "setColorFilter" calls ImageView.setColorFilter(int) on both top-bar icons. The
     * pure theme passes the text color and the image themes pass white.
     */
    private fun tintTopBar(remoteViews: RemoteViews, color: Int) {
        remoteViews.setInt(R.id.yy_today_label, "setColorFilter", color)
        remoteViews.setInt(R.id.yy_today_theme, "setColorFilter", color)
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
    }

    /**
     * super.onReceive dispatches the standard widget callbacks. Any action containing
     * "APPWIDGET_UPDATE" also runs onUpdate over every id registered for this provider class.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        showToast("widget onReceive ${intent?.action}", context)

        intent?.extras?.apply {
            getBoolean(Extra_AccountChanged)
        }

        val action = intent?.action
        val appWidgetIds =
            AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context!!, YanWidgetProvider_Custom::class.java)
            )


        if (action != null) {
            if (action.contains("APPWIDGET_UPDATE")) {
                onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds)
            }
        }
    }


    /**
     * Used for the RemoteViews built for each widget id.
     */
    open fun baseLayoutId(): Int = R.layout.ui_today_widget_custom

    /**
     * A tap opens the card detail when getOpenCardIntent allows it, and otherwise falls back to
     * settings, or to login when logged out.
     */
    private fun getOpenSettingIntent(context: Context): PendingIntent {
        return getOpenCardIntent(context)
            ?: getWidgetSettingIntent(context)
    }

    /**
     * Logged-out users get the login intent. Otherwise the settings activity opens with
     * YanWidgetType_Custom under "today_widget_set".
     */
    private fun getWidgetSettingIntent(context: Context): PendingIntent {
        if (hasLogined(context) == false) {
            return getLoginIntent(context)
        }

        val intent = Intent(context, YYWidgetSettingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("today_widget_set", YanWidgetType_Custom)

        // A random action makes each Intent distinct under Intent.filterEquals. PendingIntents
        // with request code 0 therefore stay separate, and FLAG_UPDATE_CURRENT cannot overwrite
        // another one's extras.
        intent.action = "" + Math.random()  //防止被合并成一个Intent
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Returns null unless the context is present, contentType is ContentType_Content and the card
     * JSON is non-empty.
     */
    private fun getOpenCardIntent(context: Context?): PendingIntent? {
        val currentCard = currentCardJson
        if (context == null || contentType != ContentType_Content
            || currentCard.isNullOrEmpty()) return null

        val intent = Intent(context, DetailTextCardActivity::class.java)
        intent.putExtra("today_card", currentCardJson)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "" + Math.random()

        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts the launch screen in a fresh task and removes the
     * activities already there.
     */
    private fun getLoginIntent(context: Context): PendingIntent {
        val intent = Intent(context, YYLaunchScreenActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        intent.action = "" + Math.random()
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Builds a broadcast back to this provider, with the action in both the action and the
     * "yyaction" extra. FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent before
     * creating a new one.
     */
    private fun getPendingIntent(context: Context, action: String, appId: Int): PendingIntent {
        val intent = Intent(
            context,
            YanWidgetProvider_Custom::class.java
        )
        intent.action = action
        intent.putExtra("yyaction", action)
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    /**
     * Both login and VIP are required. When either is missing, prepareContentIfNeed returns null
     * before touching the config.
     */
    private fun canShowContent(context: Context): Boolean =
            hasLogined(context) && isVip(context)

    private fun showToast(text: String, context: Context?) {
        if (context != null) DEBUG_WIDGET
        showLog(text)
    }

    /**
     * Writes to Logcat at info level, only when DEBUG_WIDGET is set.
     */
    private fun showLog(text: String) {
        if (DEBUG_WIDGET) Log.i("BrameNixWidget", text)
    }
}

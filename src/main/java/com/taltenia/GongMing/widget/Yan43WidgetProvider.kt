/*
 * Draws and drives a home-screen widget that shows text cards fetched from a server, with layout,
 * theme and tap handling set per widget instance. onUpdate builds one RemoteViews per widget id:
 * it wires the taps, sizes the text from stored settings, picks the content from login and VIP
 * state, and paints one of the background themes, sometimes loading a picture through Glide. Taps
 * on refresh and back come back as broadcasts to onReceive, which moves through or trims the
 * shared card list, fetches more cards with loadCard and calls onUpdate again for the tapped
 * widget. The card list, the current index, the theme and the refresh throttle live in the
 * companion object, so every instance shares them, while fullReload saves the first fetched card
 * and a minute timestamp to MMKV for later reads.
 */
package com.taltenia.GongMing.widget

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
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.bumptech.glide.request.transition.Transition
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.UI.Activity.DetailPage.DetailTextCardActivity
import com.taltenia.GongMing.UI.Activity.Launch.YYLaunchScreenActivity
import com.taltenia.GongMing.UI.Activity.Setting.YYWidgetSettingActivity
import com.taltenia.GongMing.UI.Activity.VipPage.VipCenterActivity
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.ImageUtils
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.MMKVUtils
import com.taltenia.GongMing.Utils.StringUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import java.util.Date
import java.util.Locale
import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * Most state lives in the companion object, so it outlives any single provider object within the
 * process; only SPKEY_LASTREFRESH and isFullReloading belong to each object.
 */
class Yan43WidgetProvider : AppWidgetProvider() {

    companion object {
        /**
         * When false, showLog and the LogUtils.writeLog calls in onUpdate and onReceive do
         * nothing, so showToast messages go nowhere.
         */
        val DEBUG_WIDGET = false

        /**
         * Broadcast action prefixes. getPendingIntent appends a random number to Action_Refresh or
         * Action_Back, so onReceive matches them with startsWith rather than equality.
         */
        var Action_Refresh: String = "com.sampledev.GongMing.Action_Refresh"
            private set
        var Action_Back: String = "com.sampledev.GongMing.Widget.back"
            private set
        var Action_Theme: String = "com.sampledev.GongMing.Widget.theme"
            private set
        var Action_OpenCard: String = "com.sampledev.GongMing.Widget.openCard"
            private set

        /**
         * MMKV keys for widget settings; SPKEY_WIDGETBG holds a file path that the Theme_Bg branch
         * of onUpdate decodes with BitmapFactory.
         */
        var SPKEY_WIDGETBG = "SPKEY_WIDGETBG"
            private set
        /**
         * Theme values stored under SPKEY_THEMETYPE; onUpdate defaults to Theme_AutoBg, draws
         * Theme_Pure as a tinted solid color and Theme_Bg from the saved image file, and sends
         * every other value through the card-picture branch.
         */
        var Theme_Pure = 1
            private set
        var Theme_White = 2
            private set
        var Theme_Bg = 3
            private set
        var Theme_AutoBg = 4
            private set
        var SPKEY_THEMETYPE = "yy_widget_theme"
            private set
        var SPKEY_WIDGET_COLOR_PATTERN = "SPKEY_WIDGET_COLOR_PATTERN"
            private set
        var SPKEY_WIDBGALPHA = "SPKEY_WIDBGALPHA"
            private set
        var SPKEY_WIDTEXTSIZE = "SPKEY_WIDTEXTSIZE"
            private set

        /**
         * Full opacity on the 0..255 scale that setImageAlpha uses.
         */
        var DefaultBgAlpha = 255
            private set
        /**
         * Content text size range in dp, mapped from a 0..100 seek bar value by
         * contentSizeFromSeekBarValue.
         */
        var MinContentTextSize = 11
            private set
        var DefaultContentTextSize = 15
            private set
        var MaxContentTextSize = 18
            private set

        /**
         * Source text size range in dp, mapped from the same seek bar value as the content size.
         */
        var MinFromTextSize = 9
            private set
        var DefaultFromTextSize = 11
            private set
        var MaxFromTextSize = 14
            private set

        var WidgetLRMargin = 4
            private set

        /**
         * MMKV key for the JSON of the first card of the last successful fullReload;
         * readLastCardFromSPUtils reads it when the shared list is empty.
         */
        var WidgetCurrentSaveCardJson = "widget_sp_card"
            private set

        /**
         * Which message onUpdate shows: a card, a login prompt or a membership prompt;
         * getOpenCardIntent uses the same three values to choose the tap target.
         */
        private val ContentType_Content = 0
        private var ContentType_NoLogin = 1
        private var ContentType_NoVip = 2

        /**
         * Position in curCardList of the card on screen; refresh advances it, back resets it to 0,
         * and every reader checks it against the list size first.
         */
        private var curIndex = 0
        private var curTheme = 0
        /**
         * Time in milliseconds of the last accepted refresh tap, used for throttling in onReceive.
         */
        private var lastTimeHandRefresh = 0L
        /**
         * Cards fetched so far, shared by all widget instances; fullReload replaces it, refresh
         * appends random-date batches, and back trims it to its first card.
         */
        private var curCardList = ArrayList<BaseTextCard>()
        private var contentType = ContentType_Content
        private var curTopBarTintColor = -1

        // "widgetId-picturePath" keys of widget backgrounds still being loaded
        internal val loadingImagePaths = HashSet<String>()

        /**
         * Maps a 0..100 bar value linearly onto MinContentTextSize..MaxContentTextSize and rounds
         * to two decimals through a Locale.ENGLISH format, so the decimal point parses back.
         * Example: 50 gives 11 + 7 × 0.5 = 14.5; 57 gives 11 + 3.99 = 14.99.
         */
        fun contentSizeFromSeekBarValue(value: Int): Float {
            var size = (MaxContentTextSize - MinContentTextSize) * (value / 100.0);
            var value = String.format(Locale.ENGLISH, "%.2f", MinContentTextSize + size.toFloat()).toFloat()
            return value
        }

        /**
         * Inverse of contentSizeFromSeekBarValue, truncated toward zero. Example: 15 dp gives (15
         * − 11) / 7 × 100 ≈ 57.1, so 57, which maps forward to 14.99 rather than 15.
         */
        fun barValueFromContentSize(textSize: Float): Int {
            return (((textSize - MinContentTextSize) / (MaxContentTextSize * 1.0f - MinContentTextSize)) * 100).toInt()
        }

        /**
         * Maps the same bar value onto MinFromTextSize..MaxFromTextSize without rounding. Example:
         * 57 gives 9 + 0.57 × 5 = 11.85.
         */
        fun fromSizeFromSeekBarValue(value: Int): Float {
            return MinFromTextSize + ((value / 100.0) * (MaxFromTextSize - MinFromTextSize)).toFloat();
        }


        /**
         * Converts a 0..255 alpha to a 0..100 bar value, truncated; 255 gives 100.
         */
        fun barValueFromBgAlpha(alpha: Int): Int {
            return ((alpha / 255.0) * 100).toInt()
        }

        /**
         * Converts a 0..100 bar value to a 0..255 alpha, truncated; 70 gives 178 and 100 gives
         * 255.
         */
        fun bgAlphaFromSeekBarValue(value: Int): Int {
            return (255.0 * (value / 100.0)).toInt()
        }
    }

    /**
     * MMKV key for the minute count of the last successful fetch, read by tryFullReload and
     * written by fullReload.
     */
    val SPKEY_LASTREFRESH = "SPKEY_LASTREFRESH_yantoday_4x3"

    /**
     * Blocks a second fullReload while one is in flight. It is an instance field, so it only
     * guards calls made on the same provider object, and refresh and back clear it before they
     * run.
     */
    private var isFullReloading = false


    /**
     * Redraws each given widget id from scratch and pushes the result with updateAppWidget. It may
     * also start fullReload, which calls back into this method when new cards arrive, and Glide
     * loads that update the same widget later. A null id array or a null context ends it before
     * any drawing.
     */
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        showToast("一言 widget - onUpdate...", context)
        if (DEBUG_WIDGET) {
            LogUtils.writeLog(DateTimeUtils.getCurrentTime() + " 一言widget - onUpdate")
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        appWidgetIds ?: return
        context ?: return
        // Read once per call; the Theme_Bg fallback below overwrites this shared value, so later
        // ids in the same loop see Theme_Pure.
        curTheme =
            MMKVUtils.getInstance(context).decodeInt(SPKEY_THEMETYPE, Theme_AutoBg)
        // Together with isAutoRoundWidget, decides whether backgrounds go unrounded into
        // yy_today_miui_image or through getBgRoundBgImage into yy_today_bg_image.
        var shouldUseImageView = isMiuiWidgetSupported(context)

        for (index in appWidgetIds.indices) {
            var isAutoWidget = isAutoRoundWidget()
            val remoteViews = RemoteViews(context.packageName, baseLayoutId())
            //set label click
            remoteViews.setOnClickPendingIntent(R.id.yy_today_refresh, getPendingIntent(context, Action_Refresh, appWidgetIds[index]))
            remoteViews.setOnClickPendingIntent(R.id.yy_today_label, getPendingIntent(context, Action_Back, appWidgetIds[index]))
            remoteViews.setOnClickPendingIntent(R.id.yy_today_theme, getOpenSettingIntent(context))
            remoteViews.setOnClickPendingIntent(R.id.yy_today_content, getOpenCardIntent(context))
            remoteViews.setOnClickPendingIntent(R.id.yy_today_from, getOpenCardIntent(context))
            remoteViews.setOnClickPendingIntent(R.id.yy_today_bg_image, getOpenCardIntent(context))
            remoteViews.setOnClickPendingIntent(R.id.yy_today_bg_light, getOpenCardIntent(context))

            //setTextSize
            var textSizeBarValue = MMKVUtils.getInstance(context).decodeInt(
                YanWidgetProvider.SPKEY_WIDTEXTSIZE, YanWidgetProvider.barValueFromContentSize(
                    YanWidgetProvider.DefaultContentTextSize.toFloat()
                )
            )

            // Element 0 is used as the top bar plus top padding height, element 1 as the layout
            // height and element 2 as the vertical padding.
            val layoutSizeAndPadding = getWidgetSizeAndPadding(context, appWidgetIds[index], shouldUseImageView || isAutoWidget)
            val topBarAndPaddingTopHeight = layoutSizeAndPadding[0]
            val height = layoutSizeAndPadding[1]
            val paddingTop = layoutSizeAndPadding[2]

            remoteViews.setViewPadding(R.id.yy_today_wrap_panel,
                UIUtils.getDimentionInPixel(R.dimen.yy_today_widget_textwrap_padding),
                paddingTop,
                UIUtils.getDimentionInPixel(R.dimen.yy_today_widget_textwrap_padding),
                paddingTop)
            // A zero height sends backgrounds to the unrounded image view instead of
            // getBgRoundBgImage, which takes this height.
            if (height == 0) {
                isAutoWidget = true
            }

            // The text area height is the layout height less the top and bottom padding; a result
            // of 0 or less leaves the layout's own max lines in place.
            val maxlines = calcMaxLine(height - paddingTop * 2, context, textSizeBarValue)
            if (maxlines > 0) {
                remoteViews.setInt(R.id.yy_today_content, "setMaxLines", maxlines)
            }

            //set content/from
            var needDefaultBg = false
            var bgImage: String? = null
            val savedBgImage = MMKVUtils.getInstance(context).decodeString(SPKEY_WIDGETBG, null)
            // Order matters: a logged-out user gets the login prompt whatever the VIP state, and
            // only a logged-in member reaches card content. Both prompts force the bundled
            // background.
            if (!hasLogined(context)) {
                remoteViews.setTextViewText(R.id.yy_today_content, "请先在App内登录再使用窗口小部件")
                remoteViews.setTextViewText(R.id.yy_today_from, "")
                contentType = ContentType_NoLogin
                needDefaultBg = true
            } else if (!isVip(context)) {
                remoteViews.setTextViewText(R.id.yy_today_content, "窗口小部件为会员功能。成为会员后，还可使用更多高级功能。点击查看->")
                remoteViews.setTextViewText(R.id.yy_today_from, "")
                contentType = ContentType_NoVip
                needDefaultBg = true
            } else {
                contentType = ContentType_Content
                // The size setting is read under YanWidgetProvider's key and converted with its
                // functions rather than with this class's companion.
                remoteViews.setTextViewTextSize(R.id.yy_today_content, TypedValue.COMPLEX_UNIT_DIP, YanWidgetProvider.contentSizeFromSeekBarValue(textSizeBarValue))
                remoteViews.setTextViewTextSize(R.id.yy_today_from, TypedValue.COMPLEX_UNIT_DIP, YanWidgetProvider.fromSizeFromSeekBarValue(textSizeBarValue))
                // A fresh process starts with an empty list; the card saved by the last fullReload
                // fills it so that something shows before the network answers.
                if (curCardList.size <= 0) {
                    readLastCardFromSPUtils(context)
                }
                var cardContent = ""
                var from = ""
                // A shown card triggers tryFullReload, which fetches only when the last successful
                // fetch is more than 10 minutes old.
                if (curCardList.size > 0 && curIndex < curCardList.size) {
                    val cardItem = curCardList.get(curIndex)
                    cardContent = cardItem.trimedContent() ?: ""
                    from = cardItem.from ?: ""
                    tryFullReload(context, appWidgetIds)
                } else {
                    // With no card at all, a built-in quote and the bundled background show while
                    // fullReload fetches; on success it calls onUpdate again for these ids.
                    cardContent = "你内心肯定有着某种火焰，\n能把你和其他人区别开来。"
                    from = "J.M.库切《青春》"
                    needDefaultBg = true
                    fullReload(context, appWidgetIds)
                }
                remoteViews.setTextViewText(R.id.yy_today_content, cardContent)
                remoteViews.setTextViewText(R.id.yy_today_from, from)
                bgImage = savedBgImage
            }

            if (!shouldUseImageView) {
                remoteViews.setInt(android.R.id.background, "setBackgroundColor", Color.TRANSPARENT)
            }

            //set theme
            val pattern = MMKVUtils.getInstance(context)
                .decodeString(SPKEY_WIDGET_COLOR_PATTERN, "#FFFFFF,#000000")
            // Theme_Bg with no saved path, or in any non-content state (bgImage stays null then),
            // falls back to the solid-color theme.
            if (curTheme == Theme_Bg && bgImage.isNullOrEmpty()) {//no bg image
                curTheme = Theme_Pure
            }


            // White is the default text color; only Theme_Pure with a parsed pattern changes it.
            remoteViews.setTextColor(R.id.yy_today_content, Color.WHITE)
            remoteViews.setTextColor(R.id.yy_today_from, Color.WHITE)

            if (curTheme == Theme_Pure) {
                remoteViews.setViewVisibility(R.id.yy_today_bg_light, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.yy_today_bg_image, View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.yy_today_miui_image, View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.yy_today_miui_mask, View.INVISIBLE)

                // The first pattern color tints the background, the last one colors the text and
                // the top bar icons. An empty parse result keeps white text and leaves the
                // background filter unset.
                var colors = parseColorPattern(pattern)
                if (colors.size > 0) {
                    remoteViews.setInt(R.id.yy_today_bg_light, "setColorFilter", colors.first())
                    remoteViews.setTextColor(R.id.yy_today_content, colors.last())
                    remoteViews.setTextColor(R.id.yy_today_from, colors.last())
                    tintTopBar(remoteViews, colors.last())
                }
                // For the all-white pattern (compared lowercase, as written) the default bar value
                // is derived from alpha 51 instead of DefaultBgAlpha, and a stored bar value above
                // 70 is capped at 70. Other patterns default to full opacity.
                var defaultAlpha = YanWidgetProvider.DefaultBgAlpha
                if (pattern == "#ffffff,#ffffff") {
                    defaultAlpha = 51
                }
                var alpha = MMKVUtils.getInstance(context).decodeInt(
                    YanWidgetProvider.SPKEY_WIDBGALPHA, YanWidgetProvider.barValueFromBgAlpha(defaultAlpha)
                )
                if (pattern == "#ffffff,#ffffff" && alpha > 70) {
                    alpha = 70
                }
                remoteViews.setInt(
                    R.id.yy_today_bg_light,
                    "setImageAlpha",
                    YanWidgetProvider.bgAlphaFromSeekBarValue(alpha)
                )

            } else if (curTheme == Theme_Bg && bgImage != null) {
                // The saved file is decoded synchronously on every update, unlike card pictures,
                // which Glide loads.
                remoteViews.setViewVisibility(R.id.yy_today_bg_light, View.INVISIBLE)
                val raw = BitmapFactory.decodeFile(bgImage)
                val bgBitmap = ImageUtils.compressBitmap(raw, 1200, ImageUtils.MAX_Widget_IMAGE_BYTES)

                // On the image-view path the bitmap and mask are shown as they are; otherwise
                // getBgRoundBgImage builds a bitmap from the measured heights for
                // yy_today_bg_image.
                if (shouldUseImageView || isAutoWidget) {
                    remoteViews.setViewVisibility(R.id.yy_today_miui_image, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.yy_today_miui_mask, View.VISIBLE)

                    remoteViews.setImageViewBitmap(R.id.yy_today_miui_image, bgBitmap)
                } else {
                    val roundBitmap: Bitmap? = getBgRoundBgImage(
                        topBarAndPaddingTopHeight,
                        height,
                        context,
                        appWidgetManager,
                        appWidgetIds[index],
                        bgBitmap
                    )
                    remoteViews.setViewVisibility(R.id.yy_today_bg_image, View.VISIBLE)
                    remoteViews.setImageViewBitmap(R.id.yy_today_bg_image, roundBitmap)
                }
                tintTopBar(remoteViews, Color.WHITE)
            } else {
                // Covers Theme_White, Theme_AutoBg and any other stored value: the card's picture
                // when content is shown, or the bundled image for prompts and the fallback quote.
                tintTopBar(remoteViews, Color.WHITE)

                //card bg
                var bgBitmap: Bitmap? = null
                // Only card content with a valid index loads a picture; a card without picpath
                // leaves the background views as the layout has them.
                if (!needDefaultBg && curCardList.size > 0 && curIndex < curCardList.size) {
                    val card = curCardList.get(curIndex)
                    card.picpath?.let {
                        val widgetId = appWidgetIds[index]
                        // Keyed by widget and path, so the same picture can load for two widgets
                        // at once while repeated onUpdate calls for one widget don't stack
                        // requests.
                        val loadingKey = "$widgetId-$it"
                        // A widget and path already in `loadingImagePaths` is not requested again.
                        // Entries are removed when a load finishes or fails.
                        if (!loadingImagePaths.contains(loadingKey)) {
                            loadingImagePaths.add(loadingKey)
                            // The target view follows the same image-view rule used elsewhere in
                            // onUpdate.
                            val imageId = if (shouldUseImageView || isAutoWidget) R.id.yy_today_miui_image else R.id.yy_today_bg_image
                            // Loads through the application context, bounded to a
                            // MAX_Widget_IMAGE_WIDTH square with centerInside, into a target bound
                            // to this widget id and to this RemoteViews object, so the later
                            // update redraws everything set above together with the image.
                            GlideApp.with(context.applicationContext).asBitmap()
                                .let {
                                    if (shouldUseImageView) {
                                        it.override(ImageUtils.MAX_Widget_IMAGE_WIDTH,ImageUtils.MAX_Widget_IMAGE_WIDTH).centerInside()
                                    } else {
                                        it.override(ImageUtils.MAX_Widget_IMAGE_WIDTH,ImageUtils.MAX_Widget_IMAGE_WIDTH).centerInside()
                                    }
                                }.load(it).downsample(YanCenterInsideDownSample())
                                .into(object :
                                    YanAppWidgetTarget(
                                        context.applicationContext,
                                        imageId,
                                        remoteViews,
                                        intArrayOf(widgetId)
                                    ) {
                                    // On the rounded path the bitmap is reshaped and placed by
                                    // hand, followed by update(); otherwise the superclass handles
                                    // the resource. The loading key is cleared afterwards in both
                                    // cases.
                                    override fun onResourceReady(
                                        resource: Bitmap?,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        showBgImageView(remoteViews, this.context, shouldUseImageView || isAutoWidget, true)
                                        if (!shouldUseImageView && !isAutoWidget) {
                                            val roundBitmap: Bitmap? = getBgRoundBgImage(
                                                topBarAndPaddingTopHeight,
                                                height,
                                                this.context,
                                                AppWidgetManager.getInstance(this.context),
                                                widgetIds.first(),
                                                resource
                                            )
                                            remoteViews.setImageViewBitmap(
                                                R.id.yy_today_bg_image,
                                                roundBitmap
                                            )
                                            update()
                                        } else {
                                            super.onResourceReady(resource, transition)
                                        }
                                        loadingImagePaths.remove(loadingKey)
                                    }

                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        super.onLoadFailed(errorDrawable)
                                        loadingImagePaths.remove(loadingKey)
                                    }
                                })
                        }
                    }
                }
                // Prompts and the fallback quote use a bundled image decoded on every call; a
                // fetched card picture never sets bgBitmap, because it arrives through the Glide
                // target.
                if (needDefaultBg) {
                    var drawable =
                        YanWidgetUtils.getDrawable(R.mipmap.today_preview_bg4, context)
                    bgBitmap = ImageUtils.drawableToBitmap(drawable)
                }

                // The solid layer is hidden in this branch even when neither a bundled nor a
                // loaded image exists yet.
                remoteViews.setViewVisibility(R.id.yy_today_bg_light, View.INVISIBLE)
                if (bgBitmap != null) {
                    showBgImageView(remoteViews, context, shouldUseImageView || isAutoWidget, true)
                    if (!shouldUseImageView && !isAutoWidget) {
                        val roundBitmap: Bitmap? = getBgRoundBgImage(
                            topBarAndPaddingTopHeight,
                            height,
                            context,
                            appWidgetManager,
                            appWidgetIds[index],
                            bgBitmap
                        )
                        remoteViews.setImageViewBitmap(R.id.yy_today_bg_image, roundBitmap)
                    } else {
                        remoteViews.setImageViewBitmap(R.id.yy_today_miui_image, bgBitmap)
                    }
                }
            }

            // 使用appWidgetManager更新远程View
            appWidgetManager?.updateAppWidget(appWidgetIds[index], remoteViews)
        }
    }

    /**
     * Switches which background layer is visible. With isMiuiSupported the image and its mask
     * show; otherwise the bg image shows and the other two hide. show = false hides all three, and
     * a null RemoteViews is ignored.
     */
    internal fun showBgImageView(
        remoteView: RemoteViews?,
        context: Context?,
        isMiuiSupported: Boolean,
        show: Boolean
    ) {
        if (remoteView == null) {
            return
        }
        if (show) {
            if (isMiuiSupported) {
                remoteView!!.setViewVisibility(R.id.yy_today_miui_image, View.VISIBLE)
                remoteView!!.setViewVisibility(R.id.yy_today_miui_mask, View.VISIBLE)
            } else {
                remoteView!!.setViewVisibility(R.id.yy_today_bg_image, View.VISIBLE)
                remoteView!!.setViewVisibility(R.id.yy_today_miui_image, View.INVISIBLE)
                remoteView!!.setViewVisibility(R.id.yy_today_miui_mask, View.INVISIBLE)
            }
        } else {
            remoteView.setViewVisibility(R.id.yy_today_miui_image, View.INVISIBLE)
            remoteView.setViewVisibility(R.id.yy_today_miui_mask,View.INVISIBLE)
            remoteView.setViewVisibility(R.id.yy_today_bg_image, View.INVISIBLE)
        }
    }

    /**
     * Restores the card saved by fullReload as the only list entry. An empty or missing JSON, a
     * null parse or a card with empty content leaves the list unchanged; callers invoke it only
     * when the list is empty.
     */
    private fun readLastCardFromSPUtils(context: Context?) {
        context ?: return
        var json = MMKVUtils.getInstance(context).decodeString(
            WidgetCurrentSaveCardJson,
            ""
        )
        if (!json.isNullOrEmpty()) {
            val card = GsonUtils.getGsonInstance().fromJson(json, BaseTextCard::class.java)
            card?.let {
                if (!it.content.isNullOrEmpty()) {
                    curCardList.add(it)
                    curIndex = 0
                    showLog("填充上次 widget_sp_card")
                }
            }
        }
    }

    /**
     * Applies one tint to the three top bar icons: the pattern's text color in Theme_Pure, white
     * otherwise.
     */
    private fun tintTopBar(remoteViews: RemoteViews, color: Int) {
        remoteViews.setInt(R.id.yy_today_label, "setColorFilter", color)
        remoteViews.setInt(R.id.yy_today_theme, "setColorFilter", color)
        remoteViews.setInt(R.id.yy_today_refresh, "setColorFilter", color)
    }



    /**
     * Builds the tap action for the card text and background layers. It rechecks login and VIP,
     * then serializes the card at curIndex, so the detail page opens the card shown when this
     * widget was drawn. A logged-in member with no card at that index goes to the settings page.
     */
    private fun getOpenCardIntent(context: Context): PendingIntent {
        var type = ContentType_Content
        var json: String? = null
        if (!hasLogined(context)) {
            type = ContentType_NoLogin
        } else if (!isVip(context)) {
            type = ContentType_NoVip
        } else {
            if (curIndex < curCardList.size) {
                val card = curCardList.get(curIndex)
                json = card.toJsonString_widget()
                type = ContentType_Content
            }
        }

        val intent: Intent
        if (type == ContentType_Content && (null != json)) {
            intent = Intent(context, DetailTextCardActivity::class.java)
            intent.putExtra("today_card",json)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // A random action makes each Intent differ under Intent.filterEquals, so with request
            // code 0 and FLAG_UPDATE_CURRENT one PendingIntent does not overwrite another built
            // with different extras.
            intent.setAction("" + Math.random())
        } else if (type == ContentType_NoLogin) {
            intent = Intent(context, YYLaunchScreenActivity::class.java)
            // The login prompt restarts the app's task at its launch screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.setAction("" + Math.random())
        } else if (type == ContentType_NoVip) {
            intent = Intent(context, VipCenterActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("today_widget", 1)
            intent.setAction("" + Math.random())
        } else {
            intent = Intent(context, YYWidgetSettingActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("today_widget_set", YanWidgetType_Auto)
            intent.setAction("" + Math.random())
        }
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * The settings icon opens settings for any logged-in user; VIP is not checked here, unlike on
     * the other top bar buttons.
     */
    private fun getOpenSettingIntent(context: Context): PendingIntent {
        if (!hasLogined(context)) {
            return getLoginIntent(context)
        }

        val intent: Intent
        intent = Intent(context, YYWidgetSettingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("today_widget_set", YanWidgetType_Auto)
        intent.setAction("" + Math.random())
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Same launch-screen intent as the logged-out case of getOpenCardIntent, used by the top bar
     * buttons.
     */
    private fun getLoginIntent(context: Context): PendingIntent {

        val intent: Intent
        intent = Intent(context, YYLaunchScreenActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.setAction("" + Math.random())
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Same VIP page intent, with the today_widget extra, as the non-member case of
     * getOpenCardIntent.
     */
    private fun getVipPageIntent(context: Context): PendingIntent {

        val intent: Intent
        intent = Intent(context, VipCenterActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("today_widget", 1)
        intent.setAction("" + Math.random())
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Posts one request for today's cards on a background dispatcher and calls callBack on the UI
     * dispatcher with the parsed list, with an empty list when the body has none, or with null on
     * a read, parse or request failure. randomTime adds a datetime parameter from
     * DateTimeUtils.randomDate.
     */
    private fun loadCard(
        randomTime: Boolean,
        context: Context?,
        callBack: (arrayList: ArrayList<BaseTextCard>?) -> Unit
    ) {
        // The t parameter is 32 characters: the first 12 of an MD5 of the current time, then the
        // first 20 of an MD5 of those 12 plus a fixed suffix. substring throws if md5 returns
        // fewer characters than that.
        var nonce = StringUtils.md5(DateTimeUtils.getCurrentTime(), null)

        var nFlagMd5 = StringUtils.md5(nonce.substring(0, 12) + "yan", null)
        val params = hashMapOf(
            "t" to nonce.substring(0, 12) + nFlagMd5.subSequence(0, 20)
        )
        // Random mode asks the server for cards from a random date after a fixed start; refresh
        // uses it once the current list is exhausted.
        if (randomTime) {
            params["datetime"] =
                    DateTimeUtils.stringFromDate(DateTimeUtils.randomDate(DateTimeUtils.dateFromString("2018-01-01 00:00:00")))
            showLog("widget random date : " + params["datetime"])
        }
        showToast("一言widget - loadCard...", context)
        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_GetTodayCard,
                    YYHttpRequestUtils.BASE_URL,
                    params,
                    { response ->
                        var card: TextCardList? = null
                        var readFailed = false
                        // A body that fails to read or parse is treated like a failed request, so
                        // the callback gets null in both cases.
                        try {
                            val json = response?.string()
                            card =
                                    GsonUtils.getGsonInstance().fromJson(json, TextCardList::class.java)

                        } catch (e: Exception) {
                            readFailed = true
                        }
                        asyncUI({
                            // A successful read of a body without textcardlist yields an empty
                            // list, which fullReload counts as success for its timestamp but not
                            // for the list.
                            var lst = card?.textcardlist ?: ArrayList()
                            callBack?.invoke(if (readFailed) null else lst)
                            showLog("widget loadcard succeed")
                        })
                    },
                    { e, error ->
                        asyncUI({
                            showLog("widget load card failed")
                            callBack?.invoke(null)
                        })
                    })
        }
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
     * super.onReceive first dispatches the standard widget broadcasts to onUpdate and the other
     * callbacks; the branches below handle this provider's own actions.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        showToast("widget onReceive " + intent?.action, context)
        if (DEBUG_WIDGET) {
            LogUtils.writeLog(DateTimeUtils.getCurrentTime() + " 一言widget - onReceive: " + intent?.action)
        }
        intent?.extras?.let {
            it.getBoolean(Extra_AccountChanged)
        }

        val action: String? = intent?.action
        val manager = AppWidgetManager.getInstance(context)

        // Every instance of this provider, used only by the UPDATE branch.
        val appWidgetIds = manager.getAppWidgetIds(
            ComponentName(
                context!!,
                Yan43WidgetProvider::class.java
            )
        )
        // String form of the widget id put there by getPendingIntent; the refresh and back
        // branches parse it with toInt and redraw only that widget.
        var appId = intent?.extras?.getString("yyWidgetId")
        // Refresh shows the next fetched card if there is one; at the end of the list it fetches a
        // random batch and jumps to that batch's first card; with no cards it runs a full fetch.
        if (action != null && action!!.startsWith(Action_Refresh)) {
            val timeNow = Date().time
            // Taps closer together than `YanWidgetHandRefreshInterval` to the last accepted one
            // are dropped. The time is shared by all instances.
            if (timeNow - lastTimeHandRefresh < YanWidgetHandRefreshInterval) {
                return
            }
            // Stamped before the access check, so a denied tap still starts the interval.
            lastTimeHandRefresh = timeNow

            // Cleared so that this object's flag never skips the fullReload below.
            isFullReloading = false
            showToast("enter Action_Refresh", context)
            if(!canShowContent(context)) {
                return
            }
            showToast("enter 2 Action_Refresh", context)
            if (curCardList.size <= 0) {
                readLastCardFromSPUtils(context)
            }

            // Example: with 3 cards and curIndex 1, a tap shows index 2; the next tap fetches a
            // batch of 4, sets curIndex to the old size 3 before appending, and so shows the first
            // new card.
            if (curIndex + 1 < curCardList.size) {
                curIndex++
                appId?.let {
                    onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(it.toInt()))
                }
            } else if (curCardList.size >= 1) {
                showToast("随机刷新中...", context)
                val applicationContext = context.applicationContext
                loadCard(true, applicationContext) {
                    if (it != null && it.size > 0) {
                        curIndex = curCardList.size
                        curCardList.addAll(it)
                        appId?.let {
                            onUpdate(applicationContext,
                                    AppWidgetManager.getInstance(context),
                                    intArrayOf(it.toInt()))
                        }
                    } else if (it == null) {
                        // A null result means failure and shows an error toast; an empty batch
                        // changes nothing.
                        YanWidgetUtils.showRefreshErrorToast(applicationContext)
                    }
                }
            } else if (appId != null) {
                //no data
                fullReload(context, intArrayOf(appId!!.toInt()))
            }
        } else if (action != null && action!!.startsWith(Action_Back)) {
            // Back keeps only the first card of the list, shows it, and refetches if the last
            // fetch is more than 10 minutes old.
            isFullReloading = false
            showToast("enter Action_Back", context)
            if(!canShowContent(context)) {
                return
            }
            showToast("enter 2 Action_Back", context)

            if (curCardList.size >= 1) {
                curIndex = 0

                // subList is a view of the old list, so it is copied into a new list before
                // curCardList is replaced.
                var list = curCardList.subList(0,1)
                curCardList = ArrayList()
                curCardList.addAll(list)

                appId?.let {
                    onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(it.toInt()))
                    tryFullReload(context, intArrayOf(it.toInt()))
                }
            } else if (appId != null) {
                //no data
                fullReload(context, intArrayOf(appId!!.toInt()))
            }


        } else if (action != null && action!!.startsWith(Action_Theme)) {

        } else if (action != null && action!!.startsWith(Action_OpenCard)) {

        } else if (action != null && action!!.contains("UPDATE", true)) {
            // Any other action containing UPDATE, in any letter case, redraws every instance of
            // this provider.
            onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds)
        }
    }

    /**
     * Fetches only when no fetch time is stored or more than 10 minutes have passed. Example: last
     * 1000 and now 1011 gives 11 > 10, so it reloads; at 1010 it does not.
     */
    private fun tryFullReload(context: Context?, appWidgetIds: IntArray?) {
        showLog("TryFullReload???")
        if (context == null || appWidgetIds == null) {
            return
        }
        val last = MMKVUtils.getInstance(context).decodeInt(SPKEY_LASTREFRESH, 0)
        val currentMinutes = Date().time / 1000 / 60
        if (last == 0 || currentMinutes - last > 10) {
            fullReload(context, appWidgetIds)
            showLog("TryFullReload!!!")
        }
    }

    // 重新读取今日卡片
    private fun fullReload(context: Context?, appWidgetIds: IntArray?) {
        // Fetches today's cards; a non-empty batch replaces the shared list, its first card is
        // saved as JSON for readLastCardFromSPUtils, and the given ids are redrawn. The fetch time
        // is saved for any non-null result, even an empty one, while a null result changes
        // nothing. The flag is cleared in the callback whatever the outcome.
        if (appWidgetIds == null) return
        if (isFullReloading) {
            showLog(" isFullReloading")
            return
        }
        isFullReloading = true
        showLog("do fullReload")
        val applicationContext = context?.applicationContext
        loadCard(false, applicationContext) {
            it?.let {
                val currentMinutes = Date().time / 1000 / 60
                MMKVUtils.getInstance(context).encode(SPKEY_LASTREFRESH, currentMinutes.toInt())

                if (it.size > 0) {
                    curCardList.clear()
                    curCardList.addAll(it)
                    curIndex = 0
                    applicationContext?.let {
                        MMKVUtils.getInstance(it).encode(
                            WidgetCurrentSaveCardJson, curCardList.first().toJsonString_widget()
                        )
                    }
                    onUpdate(
                        applicationContext,
                        AppWidgetManager.getInstance(applicationContext),
                        appWidgetIds
                    )
                }
            }
            isFullReloading = false
        }
    }

    /**
     * Refresh and back broadcast to this provider with the action plus a random suffix, the plain
     * action in yyaction and the widget id as a string in yyWidgetId. Users without login or VIP
     * get the login or VIP page instead.
     */
    private fun getPendingIntent(
        context: Context,
        action: String,
        appId: Int
    ): PendingIntent {
        if (!hasLogined(context)) {
            return getLoginIntent(context)
        }
        if (!isVip(context)) {
            return getVipPageIntent(context)
        }

        val intent = Intent(context, Yan43WidgetProvider::class.java)
        intent.action = action + Math.random()
        intent.putExtra("yyaction", action)
        intent.putExtra("yyWidgetId", appId.toString())
        // FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent before this one is created.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        return pendingIntent
    }


    /**
     * Refresh and back do nothing for a logged-out user, a non-member or a null context.
     */
    private fun canShowContent(context: Context?): Boolean {
        return context != null && hasLogined(context) && isVip(context)
    }



    /**
     * Only logs through showLog; nothing is shown on screen.
     */
    private fun showToast(text: String, context: Context?) {
        showLog(text)
    }

    /**
     * Logs under the tag YiYanWidget43, and only when DEBUG_WIDGET is true.
     */
    internal fun showLog(text: String) {
        if (DEBUG_WIDGET) {
            Log.i("YiYanWidget43", text)
        }
    }



    /**
     * Layout inflated for every widget id in onUpdate; it must contain every view id referenced
     * there.
     */
    open fun baseLayoutId(): Int {
        return R.layout.ui_today_widget
    }

}

/*
 * Shows one text card at a time in a home-screen widget, with a themed background, and rebuilds
 * every widget's RemoteViews in onUpdate. All instances share the card data kept in companion
 * fields: curCardList and curIndex pick the card to show. The list is filled by a network fetch
 * (fullReload, or a random batch on refresh) or, when it is empty, from the last card saved in
 * MMKV. Taps on the widget send broadcasts back to this provider, and onReceive routes them by
 * action prefix to step through the list, reset to the first card or fetch more; each path ends in
 * onUpdate for the tapped widget. Users who are not logged in or not VIP get fixed text instead,
 * and their taps open the launch screen or the VIP page.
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
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.R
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
import java.util.HashSet
import java.util.Locale
import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * Implementation of App Widget functionality.
 */
open class YanWidgetProvider : AppWidgetProvider() {
    /**
     * Keeps fullReload from starting a second fetch while one is pending: it is set before
     * loadCard and cleared in its callback. Unlike the card state, this flag lives on the provider
     * instance and not in the companion.
     */
    private var isFullReloading: Boolean = false

    /**
     * Builds a fresh RemoteViews for each given id and pushes it with updateAppWidget. onReceive
     * and the fetch callbacks also call it directly, often with a single id. It changes shared
     * state only through readLastCardFromSPUtils, the Theme_Bg fallback and the fetches it starts.
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray?) {
        showToast("一言 widget - onUpdate...", context)
        if (DEBUG_WIDGET) LogUtils.writeLog("${DateTimeUtils.getCurrentTime()} 一言widget - onUpdate")
        super.onUpdate(context, appWidgetManager, appWidgetIds)


        // A null id array or a null context leaves every widget untouched.
        if (appWidgetIds == null) {
            return
        }
        if (context == null) {
            return
        }
        // The theme is read again on every pass, with Theme_AutoBg as the default, because the
        // Theme_Bg fallback below overwrites the shared curTheme.
        curTheme = MMKVUtils.getInstance(context).decodeInt(SPKEY_THEMETYPE, Theme_AutoBg)


        // These two flags choose between two paths. The yy_today_miui_image path takes the bitmap
        // unchanged; the yy_today_bg_image path gets a bitmap rounded by getBgRoundBgImage.
        val miuiSupport: Boolean = isMiuiWidgetSupported(context)
        val autoRoundWidget = isAutoRoundWidget()
        if (DEBUG_WIDGET) {
            showLog("小组件是不是自动圆角： $autoRoundWidget")
        }

        // There may be multiple widgets active, so update all of them
        var remoteViews: RemoteViews
        // Each widget gets its own RemoteViews and its own click intents, because the refresh and
        // back broadcasts carry the widget id.
        appWidgetIds.forEach { appWidgetId ->
            var isAutoIcon = autoRoundWidget
            remoteViews = RemoteViews(context.packageName, baseLayoutId()).apply {
                // Refresh and back become broadcasts to this provider only for logged-in VIP
                // users; getPendingIntent gives everyone else the login or VIP page.
                setOnClickPendingIntent(R.id.yy_today_refresh, getPendingIntent(context, Action_Refresh, appWidgetId))
                setOnClickPendingIntent(R.id.yy_today_label, getPendingIntent(context, Action_Back, appWidgetId))
                setOnClickPendingIntent(R.id.yy_today_theme, getOpenSettingIntent(context))
                // The four content views share one open-card intent. It is built from curIndex at
                // this moment, so the detail page opens the card that this pass displays.
                setOnClickPendingIntent(R.id.yy_today_content, getOpenCardIntent(context))
                setOnClickPendingIntent(R.id.yy_today_from, getOpenCardIntent(context))
                setOnClickPendingIntent(R.id.yy_today_bg_image, getOpenCardIntent(context))
                setOnClickPendingIntent(R.id.yy_today_bg_light, getOpenCardIntent(context))
            }

            val width: Int
            val height: Int
            val wrapPadding: Int

            // The stored seek-bar value sets both text sizes; its default is
            // barValueFromContentSize(15f) = (15-11)/(18-11)*100 = 57. The apply block only takes
            // width, height and vertical padding from getWidgetSizeAndPadding, as elements 0, 1
            // and 2.
            val textSize = MMKVUtils.getInstance(context).decodeInt(SPKEY_WIDTEXTSIZE, barValueFromContentSize(DefaultContentTextSize.toFloat())).apply {
                val widgetWHPair = getWidgetSizeAndPadding(context, appWidgetId, miuiSupport || isAutoIcon)
                width = widgetWHPair[0]
                height = widgetWHPair[1]
                wrapPadding = widgetWHPair[2]
            }

            remoteViews.setViewPadding(R.id.yy_today_wrap_panel,
                    UIUtils.getDimentionInPixel(R.dimen.yy_today_widget_textwrap_padding),
                    wrapPadding,
                    UIUtils.getDimentionInPixel(R.dimen.yy_today_widget_textwrap_padding),
                    wrapPadding)


            // A zero height makes this widget use the unrounded miui image path.
            // getWidgetSizeAndPadding above has already run with the earlier flag value.
            if (height == 0) {
                isAutoIcon = true
            }
            // The usable height is the widget height minus top and bottom padding. A result of
            // zero or less keeps the layout's own line limit.
            val maxLine = calcMaxLine(height - wrapPadding * 2, context, textSize)
            if (maxLine > 0) {
                remoteViews.setInt(R.id.yy_today_content, "setMaxLines", maxLine)
            }


            // the saved background path only applies when content is shown
            var widgetbgPath: String? = null
            val savedBgPath = MMKVUtils.getInstance(context).decodeString(SPKEY_WIDGETBG, null)
            var isDefaultBgImage = false

            // Login is checked before VIP. Both cases replace the card with fixed text and the
            // bundled background, and record contentType.
            if (!hasLogined(context)) {
                remoteViews.setTextViewText(R.id.yy_today_content, "请先在App内登录再使用窗口小部件")
                remoteViews.setTextViewText(R.id.yy_today_from, "")
                contentType = ContentType_NoLogin
                isDefaultBgImage = true

            } else if (!isVip(context)) {
                remoteViews.setTextViewText(R.id.yy_today_content, "窗口小部件为会员功能。成为会员后，还可使用更多高级功能。点击查看->")
                remoteViews.setTextViewText(R.id.yy_today_from, "")
                contentType = ContentType_NoVip
                isDefaultBgImage = true
            } else {
                contentType = ContentType_Content
                // With the default bar value 57, the content text is 11 + 0.57*7 = 14.99 dp and
                // the source line is 9 + 0.57*5 = 11.85 dp.
                remoteViews.setTextViewTextSize(R.id.yy_today_content, TypedValue.COMPLEX_UNIT_DIP, contentSizeFromSeekBarValue(textSize))
                remoteViews.setTextViewTextSize(R.id.yy_today_from, TypedValue.COMPLEX_UNIT_DIP, fromSizeFromSeekBarValue(textSize))

                var content: String
                var from: String

                // The companion list is empty in a new process, so the card that fullReload last
                // saved is restored before choosing what to show.
                if (curCardList.size <= 0) {
                    readLastCardFromSPUtils(context)
                }
                // A card that is shown still calls tryFullReload, which fetches only when the last
                // fetch is more than ten minutes old. With no card, fullReload starts and a fixed
                // quote with the bundled image fills in until its callback runs onUpdate again.
                if (curCardList.size > 0 && curIndex < curCardList.size) {
                    val card = curCardList[curIndex]
                    content = card.trimedContent() ?: ""
                    from = card.from ?: ""
                    tryFullReload(context, appWidgetIds)
                } else {
                    fullReload(context, appWidgetIds)
                    content = "你内心肯定有着某种火焰，\n能把你和其他人区别开来。"
                    from = "J.M.库切《青春》"
                    isDefaultBgImage = true
                }
                remoteViews.setTextViewText(R.id.yy_today_content, content)
                remoteViews.setTextViewText(R.id.yy_today_from, from)
                widgetbgPath = savedBgPath
            }
            // Without miuiSupport the host background is made transparent, so only the layout's
            // own image views show.
            if (!miuiSupport) {
                remoteViews.setInt(android.R.id.background, "setBackgroundColor", Color.TRANSPARENT)
            }
            // The pattern is a comma-separated pair, white then black by default.
            // parseColorPattern's first entry tints the pure background, and its last entry
            // colours the text and the top-bar icons.
            val widgetColor = MMKVUtils.getInstance(context).decodeString(SPKEY_WIDGET_COLOR_PATTERN, "#FFFFFF,#000000")

            // Theme_Bg with no saved image falls back to Theme_Pure; the not-logged-in and non-VIP
            // states never set an image path. curTheme is shared, so the later ids in this same
            // loop also get Theme_Pure.
            if (curTheme == Theme_Bg && (widgetbgPath == null || widgetbgPath.isEmpty())) {
                curTheme = Theme_Pure
            }
            // Text starts white. Only the Theme_Pure colour pattern changes it.
            remoteViews.setTextColor(R.id.yy_today_content, Color.WHITE)
            remoteViews.setTextColor(R.id.yy_today_from, Color.WHITE)

            when (curTheme) {
                Theme_Pure -> {
                    remoteViews.setViewVisibility(R.id.yy_today_bg_light, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.yy_today_bg_image, View.INVISIBLE)
                    remoteViews.setViewVisibility(R.id.yy_today_miui_image, View.INVISIBLE)
                    remoteViews.setViewVisibility(R.id.yy_today_miui_mask, View.INVISIBLE)
                    val colorPattern = parseColorPattern(widgetColor)
                    if (colorPattern.size > 0) {
                        remoteViews.setInt(R.id.yy_today_bg_light, "setColorFilter", colorPattern.first())
                        remoteViews.setTextColor(R.id.yy_today_content, colorPattern.last())
                        remoteViews.setTextColor(R.id.yy_today_from, colorPattern.last())
                        tintTopBar(remoteViews, colorPattern.last())
                    }
                    // The default alpha is 255, which is bar value 100. For the exact lower-case
                    // all-white pattern it is 51, bar value 20. A stored bar value overrides
                    // either default.
                    var alpha = DefaultBgAlpha
                    if (widgetColor == "#ffffff,#ffffff") {
                        alpha = (255.0 * 0.2).toInt()
                    }
                    
                    var alphaBarValue = MMKVUtils.getInstance(context).decodeInt(SPKEY_WIDBGALPHA, barValueFromBgAlpha(alpha))
                    // For all-white the bar is capped at 70, which bgAlphaFromSeekBarValue turns
                    // into 178 of 255.
                    if (widgetColor == "#ffffff,#ffffff" && alphaBarValue > 70) {
                        alphaBarValue = 70
                    }
                    remoteViews.setInt(R.id.yy_today_bg_light, "setImageAlpha", bgAlphaFromSeekBarValue(alphaBarValue))

                }
                // Reached only with a non-empty path, since Theme_Bg without one was switched to
                // Theme_Pure above.
                Theme_Bg -> {
                    remoteViews.setViewVisibility(R.id.yy_today_bg_light, View.INVISIBLE)
                    if (widgetbgPath != null) {
                        // The file is decoded again on each update and passed through
                        // ImageUtils.compressBitmap with 1200 and MAX_Widget_IMAGE_BYTES before it
                        // goes into the RemoteViews.
                        val rawBitmap = BitmapFactory.decodeFile(widgetbgPath).let { rawBgBtm ->
                            ImageUtils.compressBitmap(rawBgBtm, 1200, ImageUtils.MAX_Widget_IMAGE_BYTES)
                        }
                        if (miuiSupport || isAutoIcon) {
                            remoteViews.setViewVisibility(R.id.yy_today_miui_image, View.VISIBLE)
                            remoteViews.setViewVisibility(R.id.yy_today_miui_mask, View.VISIBLE)
                            remoteViews.setImageViewBitmap(R.id.yy_today_miui_image, rawBitmap)
                        } else {
                            val bgImage = getBgRoundBgImage(width, height, context, appWidgetManager, appWidgetId, rawBitmap)
                            remoteViews.setViewVisibility(R.id.yy_today_bg_image, View.VISIBLE)
                            remoteViews.setImageViewBitmap(R.id.yy_today_bg_image, bgImage)
                        }
                        tintTopBar(remoteViews, Color.WHITE)
                    }
                }
                else -> { // Theme_AutoBg, Theme_White
                    // Theme_AutoBg and Theme_White use the card's own picture. The icons are white
                    // here because the text stays white in this branch.
                    tintTopBar(remoteViews, Color.WHITE)

                    // Only a real card gets its picture. The placeholder quote and the non-content
                    // states use the bundled image below.
                    if (!isDefaultBgImage && curCardList.size > 0 && curIndex < curCardList.size) {
                        val card = curCardList[curIndex]
                        val picpath = card.picpath
                        // The key pairs widget id and picture path, so one widget does not request
                        // the same picture twice while a load is pending. The key is removed on
                        // success and on failure.
                        val loadingKey = "$appWidgetId-$picpath"
                        if (picpath != null && !loadingImagePaths.contains(loadingKey)) {
                            loadingImagePaths.add(loadingKey)
                            val remoteView = remoteViews
                            val widgetid = appWidgetId
                            val imageurl = card.picpath
                            val id = if (miuiSupport || isAutoIcon) R.id.yy_today_miui_image else R.id.yy_today_bg_image

                            // The request does not block this pass. updateAppWidget below first
                            // pushes the views without this picture, and the target updates the
                            // widget again when the bitmap arrives.
                            GlideApp.with(context.applicationContext)
                                    .asBitmap()
                                    .let {
                                        // Both branches limit the bitmap to a
                                        // MAX_Widget_IMAGE_WIDTH square with centerInside.
                                        // Decoding then goes through YanCenterInsideDownSample.
                                        if (miuiSupport) {
                                            it.override(ImageUtils.MAX_Widget_IMAGE_WIDTH, (ImageUtils.MAX_Widget_IMAGE_WIDTH)).centerInside()
                                        } else {
                                            it.override(ImageUtils.MAX_Widget_IMAGE_WIDTH, (ImageUtils.MAX_Widget_IMAGE_WIDTH)).centerInside()
                                        }
                                    }
                                    .load(imageurl)
                                    .downsample(YanCenterInsideDownSample())
                                    .into(object : YanAppWidgetTarget(context.applicationContext, id, remoteView, intArrayOf(widgetid)) {
                                        // Width and height are the values captured in this loop
                                        // iteration, so the rounded image matches the size
                                        // measured when the request started.
                                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                            showBgImageView(this.remoteViews, this.context, miuiSupport || isAutoIcon, true)
                                            if (miuiSupport || isAutoIcon) {
                                                // On the miui path the base target receives the
                                                // bitmap unchanged. Otherwise a rounded copy is set
                                                // on yy_today_bg_image and update() pushes the same
                                                // RemoteViews again.
                                                super.onResourceReady(resource, transition)
                                            } else {
                                                val bg_image = getBgRoundBgImage(width, height, this.context, AppWidgetManager.getInstance(this.context), this.widgetIds.first(), resource)
                                                this.remoteViews.setImageViewBitmap(R.id.yy_today_bg_image, bg_image)
                                                update()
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

                    // The bundled preview image is used only for the placeholder and for the login
                    // and VIP states.
                    var widgetDefaultBgBitmap: Bitmap? = null
                    if (isDefaultBgImage) {
                        widgetDefaultBgBitmap = ImageUtils.drawableToBitmap(YanWidgetUtils.getDrawable(R.mipmap.today_preview_bg4, context))
                    }
                    remoteViews.setViewVisibility(R.id.yy_today_bg_light, View.INVISIBLE)
                    widgetDefaultBgBitmap?.let {
                        // The bundled image goes through the same miui-or-rounded choice as the
                        // downloaded picture.
                        showBgImageView(remoteViews, context, miuiSupport || isAutoIcon, true)
                        if (miuiSupport || isAutoIcon) {
                            remoteViews.setImageViewBitmap(R.id.yy_today_miui_image, it)
                        } else {
                            val bgImage = getBgRoundBgImage(width, height, context, appWidgetManager, appWidgetId, it)
                            remoteViews.setImageViewBitmap(R.id.yy_today_bg_image, bgImage)
                        }
                    }
                }
            }

            appWidgetManager?.updateAppWidget(appWidgetId, remoteViews)
        }

    }

    /**
     * Switches between the background image views. With show and the miui flag, the miui image and
     * its mask appear and yy_today_bg_image is left as it was. With show and no miui flag,
     * yy_today_bg_image appears and the miui pair is hidden. show false hides all three. A null
     * remoteView does nothing, and context is never read.
     */
    fun showBgImageView(remoteView: RemoteViews?, context: Context?, isMiuiSupported: Boolean, show: Boolean) {
        remoteView?.let {
            if (show) {
                if (isMiuiSupported) {
                    remoteView.setViewVisibility(R.id.yy_today_miui_image, View.VISIBLE)
                    remoteView.setViewVisibility(R.id.yy_today_miui_mask, View.VISIBLE)
                } else {
                    remoteView.setViewVisibility(R.id.yy_today_bg_image, View.VISIBLE)
                    remoteView.setViewVisibility(R.id.yy_today_miui_image, View.INVISIBLE)
                    remoteView.setViewVisibility(R.id.yy_today_miui_mask, View.INVISIBLE)
                }
            } else {
                remoteView.setViewVisibility(R.id.yy_today_miui_image, View.INVISIBLE)
                remoteView.setViewVisibility(R.id.yy_today_miui_mask, View.INVISIBLE)
                remoteView.setViewVisibility(R.id.yy_today_bg_image, View.INVISIBLE)
            }
        }

    }

    /**
     * onUpdate sets views on this layout by id, so a subclass that returns another layout needs
     * the same ids.
     */
    open fun baseLayoutId(): Int {
        return R.layout.ui_today_widget
    }


    /**
     * Restores the single card saved under widget_sp_card and points curIndex at it. A missing or
     * empty entry, or a card with no content, leaves the list as it was. It appends, which is why
     * callers use it only when the list is empty.
     */
    private fun readLastCardFromSPUtils(context: Context?) {
        context?.let {
            val cardJson = MMKVUtils.getInstance(context).decodeString(WidgetCurrentSaveCardJson, "")
            if (cardJson != null && cardJson.isNotEmpty()) {
                val card = GsonUtils.gsonInstance.fromJson(cardJson, BaseTextCard::class.java)
                if (card != null && card.content != null && card.content!!.isNotEmpty()) {
                    curCardList.add(card)
                    curIndex = 0
                    showLog("填充上次 widget_sp_card")

                }

            }
        }
    }

    /**
     * Gives the label, theme and refresh icons one colour filter.
     */
    private fun tintTopBar(remoteViews: RemoteViews, color: Int) {
        remoteViews.setInt(R.id.yy_today_label, "setColorFilter", color)
        remoteViews.setInt(R.id.yy_today_theme, "setColorFilter", color)
        remoteViews.setInt(R.id.yy_today_refresh, "setColorFilter", color)

    }

    /**
     * Picks the tap target in the same order as onUpdate. Not logged in opens the launch screen,
     * not VIP opens the VIP page, and a card at curIndex opens its detail page with the card JSON.
     * A logged-in VIP with no card at curIndex gets widget settings.
     */
    private fun getOpenCardIntent(context: Context): PendingIntent {
        var content: String? = null
        var type = ContentType_Content
        if (!hasLogined(context)) {
            type = ContentType_NoLogin
        } else if (!isVip(context)) {
            type = ContentType_NoVip
        } else if (curIndex < curCardList.size) {
            val card = curCardList[curIndex]
            content = card.toJsonString_widget()
        }
        var intent: Intent
                if (type == ContentType_Content && content != null) {
                     intent = Intent(context, DetailTextCardActivity::class.java).apply {
                        putExtra("today_card", content)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // A random action makes each Intent different under Intent.filterEquals.
                        // PendingIntent.getActivity with request code 0 therefore gives a new
                        // entry instead of updating one shared with other views.
                        action = "${Math.random()}"
                    }
                } else if (type == ContentType_NoLogin) {
                    intent = Intent(context, YYLaunchScreenActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        action = "${Math.random()}"
                    }
                } else if (type == ContentType_NoVip) {
                     intent = Intent(context, VipCenterActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra("today_widget", 1)
                        action = "${Math.random()}"
                    }
                } else {
                     intent = Intent(context, YYWidgetSettingActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra("today_widget_set", YanWidgetType_Auto)
                        action = "${Math.random()}"
                    }
                }
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        return pendingIntent
    }

    /**
     * Not logged in opens the launch screen; otherwise it opens widget settings, without the VIP
     * check the other taps apply.
     */
    private fun getOpenSettingIntent(context: Context): PendingIntent {
        var pendingIntent: PendingIntent
        if (!hasLogined(context)) {
            pendingIntent = getLoginIntent(context)
        } else {
            val intent = Intent(context, YYWidgetSettingActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("today_widget_set", YanWidgetType_Auto)
                action = "${Math.random()}"
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return pendingIntent
    }

    private fun getLoginIntent(context: Context): PendingIntent {
        val intent = Intent(context, YYLaunchScreenActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            action = "${Math.random()}"
        }
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        return pendingIntent
    }

    private fun getVipPageIntent(context: Context): PendingIntent {
        val intent = Intent(context, VipCenterActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("today_widget", 1)
            action = "${Math.random()}"
        }
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        return pendingIntent
    }

    /**
     * Posts a today-card request and calls callBack once. On success it passes the card list,
     * empty when the body has no textcardlist. It passes null when the request fails or the body
     * cannot be read or parsed.
     */
    private fun loadCard(random: Boolean, context: Context?, callBack: (ArrayList<BaseTextCard>?) -> Unit) {
        // The t parameter is the first 12 characters of StringUtils.md5 of the current time,
        // followed by the first 20 of md5(those 12 + "yan"), 32 characters in all.
        val timestamp = StringUtils.md5(DateTimeUtils.getCurrentTime(), null)
        val token = StringUtils.md5(timestamp.substring(0, 12) + "yan", null)
        val params = hashMapOf(
                "t" to (timestamp.substring(0, 12) + token.subSequence(0, 20))
        )

        if (random) {
            // Random fetches add a datetime taken from DateTimeUtils.randomDate, given the fixed
            // start date in the code and formatted by stringFromDate.
            params["datetime"] = DateTimeUtils.stringFromDate(DateTimeUtils.randomDate((DateTimeUtils.dateFromString("2018-01-01 00:00:00"))))
            showLog("widget random date : ${params["datetime"]}")
        }
        showToast("一言widget - loadCard...", context)

        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_GetTodayCard,
                    YYHttpRequestUtils.BASE_URL,
                    params,
                    { responseBody ->
                        var cardList: TextCardList? = null
                        var readFailed = false
                        // A body that fails to read or parse is treated like a failed request, so
                        // the callback gets null in both cases.
                        try {
                            val bodyString = responseBody?.string()
                            // Gson returns null for a null body, and the cast to TextCardList then
                            // throws, so a null body also sets readFailed.
                            cardList = GsonUtils.gsonInstance.fromJson(bodyString, TextCardList::class.java) as TextCardList
                        } catch (e: Exception) {
                            readFailed = true
                        }
                        asyncUI {
                            val list = cardList?.textcardlist ?: ArrayList()
                            callBack(if (readFailed) null else list)
                            showLog("widget loadcard succeed")
                        }
                    },
                    { exception, errstring ->
                        asyncUI {
                            showLog("widget load card failed")
                            if (DEBUG_WIDGET) {
                                showLog("widget load card failed： $errstring")
                            }
                            // A transport failure reaches the caller the same way as an unreadable
                            // body: as null.
                            callBack(null)
                        }
                    })
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
        super.onEnabled(context)
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onDisabled(context: Context?) {
        // Enter relevant functionality for when the last widget is disabled
        super.onDisabled(context)
    }

    /**
     * super.onReceive first lets AppWidgetProvider handle the standard widget broadcasts. The
     * custom actions from getPendingIntent carry a random suffix, so they are matched with
     * startsWith, and yyWidgetId names the tapped widget.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        showToast("widget onReceive ${intent?.action}", context)
        if (DEBUG_WIDGET) LogUtils.writeLog("${DateTimeUtils.getCurrentTime()} 一言widget - onReceive: ${intent?.action}")
        intent?.extras?.getBoolean(Extra_AccountChanged)
        val action = intent?.action
        val widgetManager = AppWidgetManager.getInstance(context)
        // These are all ids of YanWidgetProvider itself; only the UPDATE case uses them.
        val appWidgetIds = widgetManager.getAppWidgetIds(ComponentName(context!!, YanWidgetProvider::class.java))

        val yyWidgetId: String? = intent?.extras?.getString("yyWidgetId")

        if (action != null) {
            when {
                action.startsWith(Action_Refresh) -> {

                    // double click check
                    val time = Date().time
                    // A tap less than YanWidgetHandRefreshInterval milliseconds after the last
                    // accepted one is dropped. The timestamp sits in the companion, so all widgets
                    // share one limit.
                    if (time - lastTimeHandRefresh < YanWidgetHandRefreshInterval) {
                        return
                    } else {
                        lastTimeHandRefresh = time
                    }

                    // Clears the fetch guard, so this tap can start fullReload even if this
                    // instance still marks a fetch as pending.
                    isFullReloading = false
                    showToast("enter Action_Refresh", context)
                    if (!canShowContent(context)) {
                        return
                    }
                    showToast("enter 2 Action_Refresh", context)
                    if (curCardList.size <= 0) {
                        readLastCardFromSPUtils(context)
                    }

                    // When more cards are loaded, step to the next one: with 3 cards, index 1
                    // moves to 2.
                    if ((curIndex + 1) < curCardList.size) {
                        curIndex++
                        yyWidgetId?.let { onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(yyWidgetId.toInt())) }
                    } else {
                        // At the last card, a random batch is fetched and appended, and curIndex
                        // moves to its first card. With 3 cards at index 2 and 5 fetched, curIndex
                        // becomes 3 and the list holds 8. With no cards at all, fullReload runs
                        // instead.
                        if (curCardList.size >= 1) {
                            showToast("随机刷新中...", context)
                            val appContext = context.applicationContext
                            loadCard(true, appContext) {
                                if (it != null && it.size > 0) {
                                    // Set before addAll, so it lands on the first appended card.
                                    curIndex = curCardList.size
                                    curCardList.addAll(it)
                                    yyWidgetId?.let {
                                        onUpdate(appContext, AppWidgetManager.getInstance(context), intArrayOf(yyWidgetId.toInt()))
                                    }

                                } else if (it == null) {
                                    // Only a failed request or unreadable answer (null) shows the
                                    // error toast. An empty response is ignored silently.
                                    YanWidgetUtils.showRefreshErrorToast(appContext)
                                }
                            }
                        } else {
                            yyWidgetId?.let { fullReload(context, intArrayOf(yyWidgetId.toInt())) }
                        }
                    }
                }
                // Back keeps only the first card, redraws it at once, then calls tryFullReload,
                // which refetches if the last fetch is more than ten minutes old.
                action.startsWith(Action_Back) -> {
                    isFullReloading = false
                    showToast("enter Action_Back", context)
                    if (!canShowContent(context)) {
                        return
                    }
                    showToast("enter 2 Action_Back", context)
                    if (curCardList.size >= 1) {
                        curIndex = 0
                        // subList is a view over the old list, so its card is copied into a new
                        // list before the old list is dropped.
                        val removed = curCardList.subList(0, 1)
                        curCardList = ArrayList()
                        curCardList.addAll(removed)
                        yyWidgetId?.let {
                            onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(yyWidgetId.toInt()))
                            tryFullReload(context, intArrayOf(yyWidgetId.toInt()))
                        }

                    } else {
                        yyWidgetId?.let { fullReload(context, intArrayOf(yyWidgetId.toInt())) }
                    }


                }
                action.startsWith(Action_Theme) -> {
                }
                action.startsWith(Action_OpenCard) -> {
                }
                // A case-insensitive match on UPDATE redraws every widget of this provider.
                action.contains("UPDATE", true) -> {
                    onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds)

                }
            }
        }
    }

    /**
     * Throttles fetches by the minute stamp that fullReload stores. With 100 stored, it fetches at
     * 111 but not at 110; a stamp of 0 (none stored) always fetches.
     */
    private fun tryFullReload(context: Context?, appWidgetIds: IntArray?) {
        showLog("TryFullReload???")
        if (context != null && appWidgetIds != null) {
            val lastFetchTime = MMKVUtils.getInstance(context).decodeInt(SPKEY_LASTREFRESH, 0)
            // Minutes since the epoch, the unit fullReload stores.
            val curTime = Date().time / 1000 / 60
            if (lastFetchTime == 0 || (curTime - lastFetchTime) > 10) {
                fullReload(context, appWidgetIds)
                showLog("TryFullReload!!!")
            }
        }
    }

    /**
     * Fetches today's cards. If any arrive, it replaces the whole list, resets to the first card,
     * saves that card for readLastCardFromSPUtils and redraws the given ids. A successful but
     * empty reply still stamps the fetch time, so tryFullReload waits another ten minutes; a
     * failed reply does not stamp it.
     */
    private fun fullReload(context: Context?, appWidgetIds: IntArray?) {
        if (appWidgetIds == null) {
            return
        }
        if (isFullReloading) {
            showLog(" isFullReloading")
            return
        }
        isFullReloading = true
        showLog("do fullReload")
        val appContext = context?.applicationContext
        loadCard(false, appContext) {
            if (it != null) {
                run {
                    // Stored as Int minutes since the epoch, the same value tryFullReload compares
                    // against.
                    MMKVUtils.getInstance(context).encode(SPKEY_LASTREFRESH, (Date().time / 1000 / 60).toInt())

                    if (it.size > 0) {
                        curCardList.clear()
                        curCardList.addAll(it)
                        curIndex = 0

                        appContext?.let {
                            MMKVUtils.getInstance(appContext).encode(WidgetCurrentSaveCardJson, curCardList.first().toJsonString_widget())
                        }

                        onUpdate(appContext, AppWidgetManager.getInstance(appContext), appWidgetIds)
                    }
                }
            }
            // Cleared on every outcome, failure included, so the next call can fetch again.
            isFullReloading = false
        }
    }

    /**
     * For logged-in VIP users, builds a broadcast back to this provider. Its action is the given
     * prefix plus a random number, and the prefix and the widget id go in as extras; onReceive
     * parses yyWidgetId with toInt. Everyone else gets the login or VIP page.
     */
    private fun getPendingIntent(context: Context, action: String, appId: Int): PendingIntent {
        var pendingIntent: PendingIntent

        if (!hasLogined(context)) {
            pendingIntent = getLoginIntent(context)
        } else if (!isVip(context)) {
            pendingIntent = getVipPageIntent(context)
        } else {
            val intent = Intent(context, YanWidgetProvider::class.java).apply {
                this.action = "$action${Math.random()}"
                putExtra("yyaction", action)
                putExtra("yyWidgetId", "$appId")
            }
            // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent before the new one is
            // created.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }
        return pendingIntent
    }

    /**
     * The same login-then-VIP check that onUpdate uses. Refresh and back stop early when it fails.
     */
    private fun canShowContent(context: Context?): Boolean {
        return context != null && hasLogined(context) && isVip(context)
    }

    /**
     * Only forwards to showLog; nothing appears on screen.
     */
    private fun showToast(text: String, context: Context?) {
        if (DEBUG_WIDGET && context != null) {
        }
        showLog(text)
    }

    /**
     * Logs under one fixed tag, and only when DEBUG_WIDGET is set.
     */
    fun showLog(text: String) {
        if (DEBUG_WIDGET) Log.i("BrameNixWidget", text)
    }

    companion object {


        /**
         * It is false, so showLog and the LogUtils calls in onUpdate and onReceive do nothing.
         */
        val DEBUG_WIDGET = false

        /**
         * Prefixes for the refresh and back broadcasts. getPendingIntent appends a random number,
         * so compare them with startsWith.
         */
        val Action_Refresh = "com.sampledev.GongMing.Action_Refresh"
        val Action_Back = "com.sampledev.GongMing.Widget.back"

        /**
         * Matched in onReceive, like Action_OpenCard, but no handling follows.
         */
        val Action_Theme = "com.sampledev.GongMing.Widget.theme"



        val Action_OpenCard = "com.sampledev.GongMing.Widget.openCard"

        /**
         * Holds the Int minute stamp of the last successful fetch.
         */
        val SPKEY_LASTREFRESH = "SPKEY_LASTREFRESH_yantoday"

        val SPKEY_WIDGETBG = "SPKEY_WIDGETBG"
        /**
         * Theme values stored under SPKEY_THEMETYPE. onUpdate treats Theme_White like Theme_AutoBg
         * and turns Theme_Bg with no saved image into Theme_Pure.
         */
        val Theme_Pure = 1
        val Theme_White = 2
        val Theme_Bg = 3
        val Theme_AutoBg = 4
        // 设置页与预览按小写名读取主题值
        @JvmField val theme_Pure = Theme_Pure
        @JvmField val theme_Bg = Theme_Bg
        @JvmField val theme_AutoBg = Theme_AutoBg

        val SPKEY_THEMETYPE = "yy_widget_theme"
        val SPKEY_WIDGET_COLOR_PATTERN = "SPKEY_WIDGET_COLOR_PATTERN"

        val SPKEY_WIDBGALPHA = "SPKEY_WIDBGALPHA"
        val SPKEY_WIDTEXTSIZE = "SPKEY_WIDTEXTSIZE"
        val SPKEY_DEBUGWIDGETRATIO = "SPKEY_DEBUGWIDGETRATIO"

        /**
         * Shared by every widget and provider instance, and kept only as long as the process
         * lives. For that reason fullReload also saves the first card to MMKV.
         */
        private var curCardList = ArrayList<BaseTextCard>()
        private var curIndex = 0
        /**
         * Set from MMKV at the start of each onUpdate and possibly lowered to Theme_Pure during
         * it.
         */
        private var curTheme = 0

        private var curTopBarTintColor: Int = Color.WHITE

        /**
         * Keys of pending Glide loads, in the form widget id, dash, picture path.
         */
        private val loadingImagePaths = HashSet<String>()

        /**
         * Alpha runs 0-255 and text sizes are in dp. The seek bars store 0-100, and the functions
         * below map between the two ranges.
         */
        val DefaultBgAlpha = 255
        val MinContentTextSize = 11
        val DefaultContentTextSize = 15
        val MaxContentTextSize = 18
        // 设置页与 Widget_Custom 按小写名读取默认值；字号默认值以 Float 传给 barValueFromContentSize
        @JvmField val defaultBgAlpha = DefaultBgAlpha
        @JvmField val defaultContentTextSize = DefaultContentTextSize.toFloat()


        /**
         * Source-line sizes. Only the bar-to-size direction exists for them.
         */
        val MinFromTextSize = 9
        val DefaultFromTextSize = 11
        val MaxFromTextSize = 14

        val WidgetLRMargin = 4

        /**
         * MMKV key for the JSON of the first card from the last fullReload that returned cards.
         */
        val WidgetCurrentSaveCardJson = "widget_sp_card"

        /**
         * Milliseconds of the last accepted refresh tap; 0 lets the first tap through.
         */
        private var lastTimeHandRefresh = 0L


        /**
         * The three states onUpdate records in contentType: card shown, not logged in, not VIP.
         */
        private const val ContentType_Content = 0
        private const val ContentType_NoLogin = 1
        private const val ContentType_NoVip = 2
        // 声明在常量之后：初始化时常量须已定义
        private var contentType: Int = ContentType_Content


        /**
         * Maps bar 0-100 to 11-18 dp, rounded to two decimals: 57 gives 14.99. Locale.ENGLISH
         * keeps the decimal point that toFloat expects.
         */
        fun contentSizeFromSeekBarValue(value: Int): Float {
            val f = MinContentTextSize + ((value / 100.0) * (MaxContentTextSize - MinContentTextSize)).toFloat()
            return String.format(Locale.ENGLISH, "%.2f", f).toFloat()
        }

        /**
         * The inverse, truncated: 11 gives 0, 15 gives 57 and 18 gives 100. Because of the
         * truncation, 57 maps back to 14.99, not 15.
         */
        fun barValueFromContentSize(textSize: Float): Int {
            val barValue: Int = (((textSize - MinContentTextSize) / (MaxContentTextSize * 1f - MinContentTextSize)) * 100).toInt()
            return barValue
        }

        /**
         * Maps bar 0-100 to 9-14 dp with no rounding: 57 gives 11.85.
         */
        fun fromSizeFromSeekBarValue(value: Int): Float {
            return MinFromTextSize + ((value / 100.0) * (MaxFromTextSize - MinFromTextSize)).toFloat()
        }

        /**
         * Maps alpha 0-255 to a bar value, truncated: 255 gives 100 and 51 gives 20.
         */
        fun barValueFromBgAlpha(alpha: Int): Int {
            return ((alpha / 255.0) * 100).toInt()
        }

        /**
         * Maps a bar value back to alpha, truncated: 70 gives 178 and 100 gives 255.
         */
        fun bgAlphaFromSeekBarValue(value: Int): Int {
            return ((value / 100.0) * 255).toInt()
        }
    }

}

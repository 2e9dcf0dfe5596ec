package com.taltenia.GongMing.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import com.bumptech.glide.request.target.AppWidgetTarget

/**
 * Glide 的 AppWidgetTarget 把 context、remoteViews、widgetIds 和 update() 设为私有；
 * 小组件在图片加载完成后还要自己改 RemoteViews（例如换成圆角背景图）再推送，所以这里把它们公开出来。
 */
open class YanAppWidgetTarget(
    val context: Context,
    viewId: Int,
    val remoteViews: RemoteViews,
    val widgetIds: IntArray
) : AppWidgetTarget(context, viewId, remoteViews, *widgetIds) {

    /**
     * 把当前的 remoteViews 推送到 widgetIds 对应的小组件上
     */
    fun update() {
        AppWidgetManager.getInstance(context).updateAppWidget(widgetIds, remoteViews)
    }
}

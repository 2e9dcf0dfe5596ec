/*
 * Gates both touch entry points on canScroll. When it is false the pager neither takes touches
 * from its children nor handles its own, so swipes do nothing while code can still change pages.
 */
package com.taltenia.GongMing.UI.Component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swiping can be switched off, leaving page changes to setCurrentItem.
 */
class YYInterceptTouchViewPager : ViewPager {

    private var canScroll = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The && short-circuits, so ViewPager's own handling is never reached while disabled and
        // the event goes on unconsumed.
        return canScroll && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onTouchEvent(ev)
    }
}

package com.taltenia.GongMing.UI.Component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView

/**
 * WebView with JavaScript on (cards are laid out by their HTML template's script) and two optional
 * gestures: a tap callback, and long presses kept from opening the text selection menu.
 */
open class BaseWebView : WebView {

    private var onTouchClick: (() -> Unit)? = null
    private var clickDetector: GestureDetector? = null

    constructor(context: Context) : super(context) { commonInit() }
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) { commonInit() }
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) { commonInit() }

    @SuppressLint("SetJavaScriptEnabled")
    private fun commonInit() {
        settings.javaScriptEnabled = true
        // 卡片模板从本地文件目录加载
        settings.allowFileAccess = true
    }

    /**
     * Single taps on the page call the block given to setOnTouchClick.
     */
    fun addTouchClickGesture() {
        clickDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                onTouchClick?.invoke()
                return false
            }
        })
    }

    fun setOnTouchClick(block: (() -> Unit)?) {
        onTouchClick = block
    }

    /**
     * True once a tap callback is set up, so a parent that takes touches lets them through here.
     */
    fun webViewNeedTouch(): Boolean {
        return clickDetector != null && onTouchClick != null
    }

    /**
     * Long presses are consumed except on editable fields, so page text cannot be selected.
     */
    fun addLongPressGesture() {
        setOnLongClickListener {
            hitTestResult.type != HitTestResult.EDIT_TEXT_TYPE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        clickDetector?.onTouchEvent(event)
        return super.onTouchEvent(event)
    }
}

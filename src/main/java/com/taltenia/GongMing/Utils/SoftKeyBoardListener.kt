/*
 * Detects the soft keyboard opening and closing by re-reading the window's visible height on every
 * global layout pass. The constructor attaches that check to the decor view's tree observer, and
 * it stays attached until release. setListener ties this lifetime to a fragment: it builds the
 * detector for the fragment's activity and releases it when the fragment is destroyed.
 */
package com.taltenia.GongMing.Utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * 监听软键盘弹出/收起：窗口可见区域的高度变化超过 KeyboardMinHeight 即视为键盘弹出或收起，
 * 回调的 height 为键盘高度（可见区域的变化量）。
 */
class SoftKeyBoardListener(activity: Activity) {

    private val rootView: View = activity.window.decorView
    /**
     * 0 means no baseline yet; the first layout pass only records the height and reports nothing.
     */
    private var rootViewVisibleHeight = 0
    private var listener: OnSoftKeyBoardChangeListener? = null

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val visibleHeight = r.height()
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }
        // Example: baseline 1800, visible 1000 gives 800 > 200, so keyBoardShow(800) is called and
        // the baseline becomes 1000. Changes of 200 or less leave the baseline unchanged.
        if (rootViewVisibleHeight - visibleHeight > KeyboardMinHeight) {
            listener?.keyBoardShow(rootViewVisibleHeight - visibleHeight)
            rootViewVisibleHeight = visibleHeight
        } else if (visibleHeight - rootViewVisibleHeight > KeyboardMinHeight) {
            listener?.keyBoardHide(visibleHeight - rootViewVisibleHeight)
            rootViewVisibleHeight = visibleHeight
        }
    }

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun release() {
        // Clearing the listener drops the reference to the caller's callback, and removing the
        // layout listener stops further height checks.
        listener = null
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)

        fun keyBoardHide(height: Int)
    }

    companion object {
        /**
         * Threshold in pixels, the unit of the visible display frame; smaller height changes are
         * not treated as keyboard movement.
         */
        private const val KeyboardMinHeight = 200

        /**
         * 监听 fragment 所在 Activity 的键盘变化，fragment 销毁时自动停止监听；fragment 尚未关联 Activity 时不监听
         */
        @JvmStatic
        fun setListener(fragment: Fragment, listener: OnSoftKeyBoardChangeListener) {
            // Without an attached activity there is no window to watch, so nothing is registered.
            val activity = fragment.activity ?: return
            val keyBoardListener = SoftKeyBoardListener(activity)
            keyBoardListener.listener = listener
            fragment.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                    // On destroy, the detector is detached and this observer removes itself, so
                    // neither outlives the fragment.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        keyBoardListener.release()
                        source.lifecycle.removeObserver(this)
                    }
                }
            })
        }
    }
}

/*
 * Links the comment page's mask view to the soft keyboard. While the keyboard is up, the mask is
 * visible and collapses the keyboard on touch; when the keyboard hides, the touch listener and the
 * mask are both removed.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import android.view.View
import com.taltenia.GongMing.Utils.SoftKeyBoardListener

/**
 * 键盘弹出时盖上遮罩，点遮罩收起键盘；键盘收起时去掉遮罩。
 */
class KeyboardActionHandler(val fragment: CommentFragment) : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    override fun keyBoardShow(height: Int) {
        fragment.bgMaskView?.visibility = View.VISIBLE
        fragment.bgMaskView?.setOnTouchListener(KeyboardShowTouchListener(this))
    }

    override fun keyBoardHide(height: Int) {
        fragment.bgMaskView?.setOnTouchListener(null)
        fragment.bgMaskView?.visibility = View.GONE
    }
}

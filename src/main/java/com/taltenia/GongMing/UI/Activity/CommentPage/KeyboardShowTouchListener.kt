/*
 * Closes the fragment's keyboard when a touch is released. It returns true for every event, so the
 * view also consumes down and move events.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import android.view.MotionEvent
import android.view.View

class KeyboardShowTouchListener(private val parent: KeyboardActionHandler): View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if(event?.action == MotionEvent.ACTION_UP){
            parent.fragment.closeKeyBoard()
        }
        return true
    }
}

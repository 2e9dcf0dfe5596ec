/*
 * An EditText whose layout width and height can be read and set as plain Int properties, so they
 * can be driven step by step. While its own text can still scroll vertically, it also stops its
 * parent from taking over touches until the finger lifts.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText

class AnimatableEditText : AppCompatEditText {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    /**
     * Writes the change into the same LayoutParams object, assigns it back and calls requestLayout
     * so the new size takes effect. layoutParams must already exist, for example after the view is
     * added to a parent.
     */
    var YYWidth: Int
        get() = layoutParams.width
        set(value) {
            val params = layoutParams
            params.width = value
            layoutParams = params
            requestLayout()
        }

    var YYHeight: Int
        get() = layoutParams.height
        set(value) {
            val params = layoutParams
            params.height = value
            layoutParams = params
            requestLayout()
        }

    /**
     * While the text is scrollable, every event asks the parent not to intercept, and ACTION_UP
     * releases that request. super still handles the event in both cases.
     */
    public override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (canVerticalScroll(this)) {
            //parent should not intercept touchEvent
            if(parent != null)
                parent.requestDisallowInterceptTouchEvent(true)
            if (event?.action == MotionEvent.ACTION_UP) {
                if(parent != null)
                    parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Example: layout height 800, view height 500 and compound padding 20+20 give a range of
     * 800-460=340, so scrollY 0 passes because 0 < 339. A range of 0 or below, as with short text,
     * gives false when scrollY is 0.
     */
    private fun canVerticalScroll(editText: AppCompatEditText): Boolean {
        //scrollY是当前显示的content的顶部在整个layout中的Y，超过0就不用display frame就可以scroll
        val scrollY = editText.scrollY
        val layout = editText.layout
        val scrollRange = layout.height - (editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom)
        return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1)
    }
}

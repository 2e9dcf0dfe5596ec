/*
 * A full-screen overlay that holds a text box and a send button over a dimming mask, and moves
 * with the soft keyboard. A caller sets onClickFinish and onCancel, calls initConfig with a
 * fragment to register the keyboard listener, then calls showInView to attach the overlay and
 * raise the keyboard. When the keyboard appears, the input bar slides up by its height and the
 * mask fades in. When the keyboard hides, close(true) runs. isTemp decides whether closing
 * detaches the overlay or only hides it.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.SoftKeyBoardListener
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.translateAnimation

import bramenix.kyle.library_third.context.ContextUtils

class YYCommonInputView : FrameLayout {
    var editText: EditText? = null
    var sendButton: ViewGroup? = null
    var sendTextView: TextView? = null
    var bgMask: View? = null
    var inputBar: ViewGroup? = null
    var onClickFinish: ((String?) -> Unit)? = null
    var onCancel: ((String?) -> Unit)? = null
    var isSingleLine = false
    /**
     * Defaults to true, so close detaches the view unless initConfig passes false.
     */
    var isTemp = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Call this once after construction and before showInView; every call registers another
     * keyboard listener on the fragment.
     */
    fun initConfig(fragment: Fragment, finishButtonText: String, hint: String, singleLine: Boolean, isTemp: Boolean) {
        SoftKeyBoardListener.setListener(fragment, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                showAnimation(height)
            }

            override fun keyBoardHide(height: Int) {
                close(true)
            }
        })
        setFinishButtonText(finishButtonText)
        this.isTemp = isTemp
        editText?.hint = hint
        if (singleLine) {
            setSingleLine()
            editText?.imeOptions = EditorInfo.IME_ACTION_DONE
            // Returning false leaves the Done key's default editor handling in place after the
            // text is reported.
            editText?.setOnEditorActionListener { _, i, _ ->
                if (i == EditorInfo.IME_ACTION_DONE) {
                    onClickFinish?.invoke(editText?.text?.toString())
                }
                false
            }
        }
    }

    fun setFinishButtonText(string: String) {
        sendTextView?.text = string
    }

    fun setSingleLine() {
        this.isSingleLine = true
        editText?.setSingleLine(true)
    }

    fun showInView(viewGroup: ViewGroup) {
        // A view that already has a parent cannot be added again, so it is detached first; this
        // lets the overlay move between containers.
        if (parent != null) {
            (parent as ViewGroup?)?.removeView(this)
        }
        viewGroup.addView(this)
        visibility = VISIBLE
        bgMask?.visibility = VISIBLE
        val imm = ContextUtils.appContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            editText?.requestFocus()
            if (editText?.text != null) {
                // Puts the cursor after any existing text, so a reopened overlay continues where
                // the user left off.
                editText?.setSelection(editText!!.text.length)
            }
            imm.showSoftInput(editText, 0)
        }
    }

    fun showAnimation(keyBoardHeight: Int) {
        fadeAnimation(bgMask, 0f, 1f, 200L, null)
        // A negative Y offset lifts the bar; an 800px keyboard moves it to translationY -800.
        translateAnimation(inputBar, 0f, 0f, 0f, -keyBoardHeight.toFloat(), 250L, { })
    }

    fun close(animated: Boolean) {
        if (inputBar != null) {
            if (animated) {
                fadeAnimation(bgMask, 1f, 0f, 200L, {
                    bgMask?.visibility = GONE
                })
                val inputBarHeight = UIUtils.getDimentionInPixel(R.dimen.cm_input_wrapper_height).toFloat()
                // Temporary views slide down out of sight; persistent ones return to their resting position
                val targetY = if (!isTemp) 0f else inputBarHeight
                // The slide starts from the current offset, so a bar raised to -800 travels to
                // inputBarHeight if isTemp, or to 0 if not.
                translateAnimation(inputBar, 0f, 0f, inputBar!!.translationY, targetY, 250L, {
                    if (isTemp && parent != null) {
                        (parent as ViewGroup?)?.removeView(this@YYCommonInputView)
                    } else {
                        visibility = GONE
                    }
                })
            } else {
                // This path skips the mask fade and changes no visibility on the mask itself.
                if (isTemp && parent != null) {
                    (parent as ViewGroup?)?.removeView(this)
                } else {
                    visibility = GONE
                }
            }
        }
    }

    fun closeKeyBoard(): Boolean {
        val imm = ContextUtils.appContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        return if (imm != null) {
            // Returns whether the manager reports that the keyboard was hidden; the keyboard
            // listener then triggers close.
            imm.hideSoftInputFromWindow(windowToken, 0)
        } else false
    }

    init {
        // The layout is inflated without a parent, so its size comes from the layout params given
        // to addView below.
        val layoutView = LayoutInflater.from(context).inflate(R.layout.ui_common_input_view, null)
        editText = layoutView?.findViewById<View>(R.id.common_input_edittext) as EditText?
        sendButton = layoutView?.findViewById<View>(R.id.common_input_send) as ViewGroup?
        sendTextView = layoutView?.findViewById<View>(R.id.common_input_sendtext) as TextView?
        bgMask = layoutView?.findViewById(R.id.bg_mask)
        inputBar = layoutView?.findViewById<View>(R.id.common_input_wrapper) as ViewGroup?
        bgMask?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // The callback fires only when the finger lifts. Returning true consumes every
                // touch, so nothing behind the mask receives it.
                if (event != null && event.action == MotionEvent.ACTION_UP) {
                    onCancel?.invoke(editText?.text?.toString())
                    closeKeyBoard()
                }
                return true
            }
        })
        // The mask is visible but fully transparent until showAnimation fades it in.
        bgMask?.visibility = VISIBLE
        bgMask?.alpha = 0f
        sendButton?.setOnClickListener {
            // A click is dropped when FastClickUtils.isFastClick returns true, so quick repeated
            // taps do not report the text twice.
            if (!FastClickUtils.isFastClick()) {
                closeKeyBoard()
                onClickFinish?.invoke(editText?.text?.toString())
            }
        }
        this.addView(layoutView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}

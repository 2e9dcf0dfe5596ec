/*
 * Shows a full-screen hint inside a given view group. showInViewGroup sets the text, attaches this
 * view and fades it in. The button's click calls finish, which fades the view out and detaches it
 * in the fade callback. Touches are consumed so nothing underneath reacts while the hint is shown.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.fadeAnimation
import org.jetbrains.anko.sdk25.coroutines.onClick

class FullScreenHintView : FrameLayout {
    private var hintView : ViewGroup?=null
    private  var textView : TextView?=null
    private var button : Button?=null
    constructor(context: Context) : super(context){ commonInit(context) }
    constructor(context: Context,attributeSet : AttributeSet) : super(context,attributeSet){ commonInit(context) }

    private fun commonInit(context: Context) {
        // Inflated with no root, so the layout's own root params are dropped; the explicit
        // MATCH_PARENT params in addView below size it instead.
        hintView = LayoutInflater.from(context).inflate(R.layout.ui_fullscreen_hint,null) as ViewGroup
        textView = hintView?.findViewById(R.id.fullscreen_hint_textview) as TextView?
        button= hintView?.findViewById(R.id.fullscreen_hint_btn) as Button?
        addView(hintView,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))

        isEnabled = true
        // Consume touches so the views underneath don't receive them
        setOnTouchListener{ view, motionEvent -> true }

        button?.onClick {
            finish()
        }
    }

     fun showInViewGroup(viewGroup : ViewGroup, text : String){
         textView?.setText(text)
         viewGroup.addView(this,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
         alpha = 0f
         fadeAnimation(this,0f,1f,250,{})
     }

     fun finish(){
         fadeAnimation(this,1f,0f,250,{
             // A second finish, or one made before showInViewGroup, finds no parent and removes
             // nothing.
             if(parent != null)
             (parent as ViewGroup?)?.removeView(this)
         })
     }


}

/*
 * A full-size overlay that shows a text notice over a given container, fading its background and
 * text in over 250 ms. Tapping either the background or the text fades both out and then detaches
 * the view from its parent. showInView moves the view out of any earlier parent before adding it,
 * so one instance can be shown again and again. isShowing reports whether the view is attached,
 * not how opaque it is.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Utils.fadeAnimation

/**
 * des: 权限弹窗提示类型视图
 */
class YYPermissionNoticeView: FrameLayout, SkinInterface {

    var contentTv: TextView? = null
    var bgView: ViewGroup? = null

    constructor(context: Context): super(context) {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        commonInit(context)
    }

    fun commonInit(context: Context) {
        // The layout is inflated with attachToRoot false and then added explicitly, so its root
        // gets MATCH_PARENT params and fills this frame.
        val view = LayoutInflater.from(context).inflate(R.layout.ui_yy_permission_noti, this, false)
        addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        bgView = view.findViewById(R.id.yy_pernoti_bg)
        contentTv = view.findViewById(R.id.yy_pernoti_text)

        // The background starts fully transparent, so the 0 to 1 fade in show() does not begin
        // from a visible state.
        bgView?.alpha = 0F

        // Returning false lets the clickable background handle every touch itself, so it doesn't
        // reach the views underneath.
        bgView?.setOnTouchListener(object : OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return false
            }
        })

        bgView?.setOnClickListener(object : OnClickListener{
            override fun onClick(view: View?) {
                close()
            }

        })

        contentTv?.setOnClickListener(object : OnClickListener{
            override fun onClick(view: View?) {
                close()
            }

        })

        refreshSkin()
    }

    fun showInView(viewGroup: ViewGroup, content: String?) {
        // Android throws if a view that already has a parent is added again, so the overlay is
        // first removed from any earlier container.
        if (parent != null) {
            (parent as ViewGroup).removeView(this)
        }
        viewGroup.addView(this, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        contentTv?.text = content
        show()
    }

    private fun show() {
        fadeAnimation(bgView, 0F ,1F, 250, null)
        fadeAnimation(contentTv, 0F ,1F, 250, null)
    }

    fun close() {
        fadeAnimation(bgView, 1F, 0F, 250, null)
        // Detaching happens in the callback given to the text fade rather than right away. The
        // parent check covers the case where the view has already been removed.
        fadeAnimation(contentTv, 1F, 0F, 250, {
            if (parent != null) {
                (parent as ViewGroup).removeView(this@YYPermissionNoticeView)
            }
        })
    }

    /**
     * This stays true while the fade-out runs, until close's callback removes the view.
     */
    fun isShowing() :Boolean {
        return parent!=null
    }

    override fun refreshSkin() {

    }


}

/*
 * Builds a modal alert overlay with a dimmed background and a card that holds an optional title,
 * body text, image and text field, plus up to two buttons in an equal-width row. The constructors
 * inflate the layout and start everything transparent, with the card pushed down. showInView then
 * attaches the alert to a parent, fills in the text, rebuilds the buttons and animates the alert
 * in. A button tap goes through onClickButtonAtIndex, which closes the alert unless noClose is set
 * and then passes the index to onClickAlertButtonAtIndex.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.translateAnimation

import org.jetbrains.anko.sdk25.coroutines.onClick

class YYAlertView : FrameLayout, SkinInterface {
    var bgView: ViewGroup? = null
    var cardView: ViewGroup? = null
    var buttonContainer: LinearLayout? = null
    var titleTv: TextView? = null
    var contentTv: TextView? = null
    var imageView: ImageView? = null
    /**
     * Holds the buttons from the last showInView call, in left-to-right order; a button's position
     * here is also its tag and the index passed to the click callback.
     */
    var buttonArray = ArrayList<YYAlertViewButton>()
    var editText: EditText? = null

    /**
     * When set, this overrides the text color of the last button, which is the right one, or the
     * only one if just one label was given.
     */
    var rightButtonTextColor: Int? = null

    /**
     * When non-empty, this replaces the plain content string in showInView, and taps on its
     * clickable spans are handled.
     */
    var spannableContent: SpannableString? = null
    /**
     * Receives the alert and the tapped index: 0 for left and 1 for right, but a lone button is
     * always 0, whichever side its label came from.
     */
    var onClickAlertButtonAtIndex: ((view: YYAlertView, index: Int) -> Unit)? = null
    /**
     * When true, a tap only fires the callback and leaves the alert on screen, so the caller has
     * to call close itself.
     */
    var noClose = false
    // 调用处也以 setOnClickAlertButtonAtIndex { } 和 isNoClose 的形式使用
    @JvmName("onClickAlertButtonAtIndexOf") fun setOnClickAlertButtonAtIndex(block: ((view: YYAlertView, index: Int) -> Unit)?) { onClickAlertButtonAtIndex = block }
    /**
     * Alias over noClose, so reads and writes go straight to that field.
     */
    var isNoClose: Boolean @JvmName("isNoCloseOf") get() = noClose; @JvmName("isNoCloseOf") set(value) { noClose = value }

    constructor(context: Context) : super(context) {
        commonInit(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit(context)
    }

    fun commonInit(context: Context) {
        // The layout is inflated without attaching so it can be added just below with an explicit
        // match-parent size.
        val contentView = LayoutInflater.from(context).inflate(R.layout.ui_yy_alert_view, this, false)
        addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        bgView = contentView.findViewById(R.id.yy_alert_bg)
        cardView = contentView.findViewById(R.id.yy_alert_card)
        buttonContainer = contentView.findViewById(R.id.yy_alert_buttonContainer)
        editText = contentView.findViewById(R.id.yy_alert_edittext)
        // The day or night background is chosen once here; refreshSkin does not update the card or
        // the button row later.
        cardView?.setBackgroundResource(if (YanNightModeManager.isNight()) R.drawable.bg_alert_card_view_night else R.drawable.bg_alert_card_view)
        buttonContainer?.setBackgroundResource(if (YanNightModeManager.isNight()) R.drawable.bg_alert_card_button_night else R.drawable.bg_alert_card_button)
        titleTv = contentView.findViewById(R.id.yy_alert_title)
        contentTv = contentView.findViewById(R.id.yy_alert_content)
        imageView = contentView.findViewById(R.id.yy_alert_imageview)

        // This is the start state that show animates from: both layers are invisible and the card
        // sits 40dp below its resting place.
        bgView?.alpha = 0f
        cardView?.alpha = 0f
        cardView?.translationY = UIUtils.dip2Px(40).toFloat()

        // 拦截下事件，避免点击穿透
        bgView?.setOnTouchListener { _, _ -> true }

        refreshSkin()
    }

    override fun refreshSkin() {
        if (YanNightModeManager.isNight()) editText?.setBackgroundResource(R.drawable.bg_draft_cell_night) else editText?.setBackgroundResource(R.drawable.bg_draft_cell)
    }

    fun showImage(drawable: Drawable?) {
        if (drawable != null) {
            imageView?.setImageDrawable(drawable)
            imageView?.visibility = View.VISIBLE
        }
    }

    /**
     * Call this before showInView so that the title check there sees the text field as visible.
     */
    fun showEditText(hint: String) {
        editText?.visibility = View.VISIBLE
        editText?.hint = hint
    }

    fun showInView(viewGroup: ViewGroup, title: String?, content: String?,
                   leftButtonString: String?, rightButtonString: String?) {
        // The alert is detached first because addView rejects a view that already has a parent, so
        // the same alert can be shown again or moved to another parent.
        if (this.parent != null) (this.parent as ViewGroup).removeView(this)
        viewGroup.addView(this,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // set cell text
        titleTv?.text = YYSpanUtils.getMidBoldString(title, UIUtils.getColor(R.color.basicGray))
        // An empty or null title is hidden so it takes up no space in the card.
        if (titleTv?.text.isNullOrEmpty()) titleTv?.visibility = View.GONE else titleTv?.visibility = View.VISIBLE
        contentTv?.text = content
        contentTv?.setTextColor(UIUtils.getColor(R.color.darkGray))
        // Once set, the spannable overrides the content argument, and LinkMovementMethod is needed
        // for its YYClickSpan taps to fire.
        if (spannableContent != null && spannableContent!!.isNotEmpty()) {
            contentTv?.text = spannableContent
            contentTv?.movementMethod = LinkMovementMethod.getInstance()
        }

        // 初始化cell数据
        for (button in buttonArray) if (button.parent != null) (button.parent as ViewGroup).removeView(button)
        // Old buttons are removed from their parent before the rebuild, so repeated calls don't
        // stack rows.
        buttonArray.clear()
        // A null or empty label adds no button, so a call ends up with zero, one or two buttons.
        if (!leftButtonString.isNullOrEmpty()) {
            val alertButton = YYAlertViewButton(context)
            alertButton.titleView?.text = leftButtonString
            buttonArray.add(alertButton)
        }
        if (!rightButtonString.isNullOrEmpty()) {
            val alertButton = YYAlertViewButton(context)
            alertButton.titleView?.text = rightButtonString
            buttonArray.add(alertButton)
        }
        if (buttonArray.size > 0) {
            // The alert width is split evenly, e.g. 300px across two buttons gives 150px each, and
            // a single button gets all 300px.
            val width = UIUtils.getResource().getDimensionPixelSize(R.dimen.yy_alert_width) / buttonArray.size
            buttonArray.forEachIndexed { i, button ->
                button.tag = i
                // The index is read back from the tag when the button is tapped.
                button.onClick { onClickButtonAtIndex(button.tag.toString().toInt()) }
                buttonContainer?.addView(button, width, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // The last button is always bolded; the custom color is applied after, because bolding
            // resets the text to gray.
            buttonArray.last().setBoldStyle()
            if (rightButtonTextColor != null) buttonArray.last().titleView?.setTextColor(rightButtonTextColor!!)
        }
        if (titleTv?.text.isNullOrEmpty() && editText?.visibility == View.VISIBLE) titleTv?.visibility = View.GONE

        show()
    }

    private fun show() {
        fadeAnimation(bgView, 0f, 1f, 250, null)
        fadeAnimation(cardView, 0f, 1f, 250, null)
        translateAnimation(cardView, 0f, 0f, UIUtils.dip2Px(40).toFloat(), 0f, 250, null)
    }

    fun close() {
        fadeAnimation(bgView, 1f, 0f, 250, null)
        fadeAnimation(cardView, 1f, 0f, 250, null)
        // The alert is removed only when the slide-out finishes, so isShowing stays true for the
        // 250 ms animation.
        translateAnimation(cardView, 0f, 0f, 0f, UIUtils.dip2Px(40).toFloat(), 250, {
            if (this.parent != null) (this.parent as ViewGroup).removeView(this)
        })
    }

    /**
     * Being attached counts as showing, including while the closing animation runs.
     */
    fun isShowing(): Boolean = this.parent != null

    fun onClickButtonAtIndex(index: Int) {
        // Closing starts before the callback runs, so the alert is still attached and its text
        // field is still readable inside the callback.
        if (!noClose) close()
        onClickAlertButtonAtIndex?.invoke(this, index)
    }
}

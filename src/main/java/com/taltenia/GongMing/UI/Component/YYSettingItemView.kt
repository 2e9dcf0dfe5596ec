/*
 * Builds one settings row by inflating ui_setting_item into this FrameLayout and holding its
 * label, right text, image, switch, divider lines, icon and color item. Each property setter
 * stores the value and pushes it to the matching child view, so the XML constructor calls initView
 * first and only then assigns properties from the styled attributes. Row taps go to onSelect and
 * switch taps go to onSwitchChanged. Both callbacks are read at click time, so they can be set
 * after construction.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.SkinInterface
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.share.YYColorItemView

import org.jetbrains.anko.sdk25.coroutines.onClick

class YYSettingItemView : FrameLayout, SkinInterface {

    /**
     * Only Style_TextAndImage and Style_Switch change child visibility. The two edit-text styles
     * store the value and leave visibility as it was.
     */
    var style: Int = 0
        set(value) {
            field = value
            if (value == Style_TextAndImage) {
                rightTextView?.visibility = View.VISIBLE
                rightImageView?.visibility = View.VISIBLE
                switchView?.visibility = View.GONE
            } else if (value == Style_Switch) {
                rightTextView?.visibility = View.GONE
                rightImageView?.visibility = View.GONE
                switchView?.visibility = View.VISIBLE
            }
        }

    var leftText: String? = null
        set(value) {
            field = value
            leftTextView?.text = value
        }

    var rightText: String? = null
        set(value) {
            field = value
            rightTextView?.text = value
        }

    var onSwitchChanged: ((Boolean) -> Unit)? = null

    /**
     * Reads the live state of switchView rather than the backing field, which only the setter
     * writes.
     */
    var switchIsOn: Boolean = false
        get() = switchView!!.isOpened
        set(value) {
            field = value
            switchView?.isOpened = value
        }

    /**
     * The initializer does not run the setter, so a row made in code keeps the layout's own
     * top-line visibility. The XML constructor instead applies the attribute, which defaults to
     * false.
     */
    var showTopLine: Boolean = true // 默认会展现
        set(value) {
            field = value
            topLine?.visibility = if (value) View.VISIBLE else View.GONE
        }

    var showBottomLine: Boolean = false
        set(value) {
            field = value
            bottomLine?.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * updateBg runs only from this setter within the class, so the night or day rounded drawable
     * is chosen when bgStyle is assigned.
     */
    var bgStyle: Int
            = BgStyle_Rect
        set(value) {
            field = value
            updateBg()
        }

    private var view: View? = null

    var leftTextView: TextView? = null
    var rightTextView: TextView? = null
    private var rightImageView: ImageView? = null
    private var switchView: SwitchView? = null
    private var topLine: View? = null
    private var bottomLine: View? = null
    var rightIcon: RoundImageView? = null
    var colorView: YYColorItemView? = null

    var onSelect: (() -> Unit)? = null

    // 调用处也以 setXxx(...) / getXxx() 的形式使用这些属性
    @JvmName("leftTextOf") fun setLeftText(text: String?) { leftText = text }
    @JvmName("rightTextOf") fun setRightText(text: String?) { rightText = text }
    @JvmName("onSwitchChangedOf") fun setOnSwitchChanged(block: ((Boolean) -> Unit)?) { onSwitchChanged = block }
    @JvmName("switchIsOnOf") fun setSwitchIsOn(on: Boolean) { switchIsOn = on }
    @JvmName("showBottomLineOf") fun setShowBottomLine(show: Boolean) { showBottomLine = show }
    @JvmName("rightTextViewOf") fun getRightTextView(): TextView? = rightTextView
    @JvmName("onSelectOf") fun setOnSelect(block: (() -> Unit)?) { onSelect = block }

    companion object {

        val Style_TextAndImage: Int = 0
        val Style_Switch: Int = 1
        val Style_EditTextSingleLine: Int = 2
        val Style_EditTextMultiline: Int = 3

        val BgStyle_Rect = 0
        val BgStyle_Roundc = 1
    }

    constructor(context: Context): super(context) {
        this.initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        this.initView(context)

        // This is read after initView so every property setter below finds its child views. The
        // array must be recycled once all attributes are read.
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.YYSettingItemView)
        this.leftText = array.getString(R.styleable.YYSettingItemView_leftLabelText)
        this.rightText = array.getString(R.styleable.YYSettingItemView_rightTextField)
        this.style = array.getInt(R.styleable.YYSettingItemView_style, Style_TextAndImage)
        // initView ran while style was still 0, so the child got the standard row height. This
        // raises it to 104dp for the multiline style.
        if (this.style == Style_EditTextMultiline) this.view?.layoutParams?.height = UIUtils.dip2Px(104)
        this.showTopLine = array.getBoolean(R.styleable.YYSettingItemView_showTopLine, false)
        this.showBottomLine = array.getBoolean(R.styleable.YYSettingItemView_showBottomLine, false)
        this.bgStyle = array.getInt(R.styleable.YYSettingItemView_bkStyle, BgStyle_Rect)
        array.recycle()
    }


    private fun initView(context: Context) {
        // Inflated with no parent, so the layout root's own params are dropped and the size comes
        // from the addView call below.
        this.view = LayoutInflater.from(context).inflate(R.layout.ui_setting_item, null)
        this.leftTextView = this.view?.findViewById(R.id.yy_setting_item_left_textview)
        this.rightTextView = this.view?.findViewById(R.id.yy_st_item_right_textview)
        this.rightImageView = this.view?.findViewById(R.id.yy_st_item_right_imageview)
        this.switchView = this.view?.findViewById(R.id.yy_st_item_switch)
        this.topLine = this.view?.findViewById(R.id.yy_settting_item_top_line)
        this.bottomLine = this.view?.findViewById(R.id.yy_settting_item_bottom_line)
        this.rightIcon = this.view?.findViewById(R.id.yy_st_item_right_icon)
        this.colorView = this.view?.findViewById(R.id.yy_st_item_right_coloritem)

        this.view?.setBackgroundColor(UIUtils.getColor(R.color.basicWhite))

        this.onClick {
            onSelect?.invoke()
        }
        this.switchView?.onClick {
            onSwitchChanged?.invoke(switchView?.isOpened ?: false)
        }
        val height = context.resources.getDimension(R.dimen.st_item_height).toInt()
        val realheight = if (this.style == Style_EditTextMultiline) UIUtils.dip2Px(104) else height
        // Width -1 is MATCH_PARENT. Height is st_item_height unless style is multiline.
        this.addView(this.view, ViewGroup.LayoutParams(-1, realheight))

    }

    override fun refreshSkin() {
        this.leftTextView?.setTextColor(UIUtils.getColor(R.color.basicGray))
    }

    private fun updateBg() {
        if(this.bgStyle == BgStyle_Rect) {
            this.view?.setBackgroundColor(UIUtils.getColor(R.color.basicWhite))
        } else if (bgStyle == BgStyle_Roundc) {
            if (YanNightModeManager.isNight()) {
                this.view?.setBackgroundResource(R.drawable.bg_roundcorner_menu_bg_night)
            } else {
                this.view?.setBackgroundResource(R.drawable.bg_roundcorner_menu_bg)
            }
        }
    }

}

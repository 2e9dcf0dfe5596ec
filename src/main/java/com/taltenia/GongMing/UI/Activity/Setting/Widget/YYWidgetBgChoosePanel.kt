/*
 * Builds a slide-up panel for choosing a widget background: a grid of color patterns, plus buttons
 * for an automatic background or one from the photo album. Each choice goes out through one of the
 * three callback properties. The two buttons close the panel first, and so does a touch released
 * on the dimmed backdrop. showInView attaches the panel to a parent, fades the backdrop in and
 * slides the panel up. close reverses both and detaches the panel. doSelectInitItem and
 * choosePattern mark the current choice after construction.
 */
package com.taltenia.GongMing.UI.Activity.Setting.Widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView

import com.taltenia.GongMing.Beans.ColorPatternManager
import com.taltenia.GongMing.Beans.YanColorPattern
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.YYRoundSelectableButton
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.translateAnimation
import com.taltenia.GongMing.share.ColorPatternGridAdapter
import com.taltenia.GongMing.widget.YanWidgetProvider

class YYWidgetBgChoosePanel : FrameLayout {
    var gridView: GridView? = null
    var bgView: ViewGroup? = null
    var panelView: ViewGroup? = null
    var panelBgView: ViewGroup? = null
    var arrowView: ViewGroup? = null
    var autoPhotoButton: YYRoundSelectableButton? = null;
    var addPhotoButton: YYRoundSelectableButton? = null
    var adapter: ColorPatternGridAdapter? = null
    /**
     * Slide distance: the panel starts and ends this far below its resting position.
     */
    val gridHeight = UIUtils.dip2Px(280)

    var onChoosePattern: ((pattern: YanColorPattern) -> Unit)? = null
    var onChooseAutoBg: (() -> Unit)? = null
    var onChoosePhotoAlbumBg: (() -> Unit)? = null



    constructor(context: Context) : super(context) {
        commonInit()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        commonInit()
    }

    private fun commonInit() {
        val contentView = LayoutInflater.from(this.context).inflate(R.layout.ui_widget_bg_panel, this, false)
        gridView = contentView.findViewById(R.id.color_panel_gridview)
        bgView = contentView.findViewById(R.id.color_panel_bgview)
        panelView = contentView.findViewById(R.id.color_panel_panel)
        panelBgView = contentView.findViewById(R.id.color_panel_panel_bgview)
        arrowView = contentView.findViewById(R.id.yy_widgetbgpanel_arrow)
        autoPhotoButton = contentView.findViewById(R.id.yy_widgetbg_photo_auto)
        addPhotoButton = contentView.findViewById(R.id.yy_widgetbg_photo_custom)
        autoPhotoButton?.setImageResource(R.mipmap.icon_photo_auto_3x)
        autoPhotoButton?.setText("自动推荐背景图")
        addPhotoButton?.setImageResource(R.mipmap.icon_photo_add_3x)
        addPhotoButton?.setText("相册选择背景图")
        panelBgView?.setBackgroundResource( if (YanNightModeManager.isNight()) R.drawable.shadow_font_panel_bg_night else R.drawable.shadow_font_panel_bg)
        // Reduce the column count until the grid fits the screen width
        var col = 10
        // The needed width is col items plus two spacings per item. For example, 30px items with
        // 4px spacing give 10*30+20*4 = 380px, which is over a 360px screen, so the loop drops to
        // 9 columns (342px). Despite its name, the value is a width.
        var totalHeight: Int = col * UIUtils.getDimentionInPixel(R.dimen.nt_colorpanel_item_width) + (col * 2) * UIUtils.getDimentionInPixel(R.dimen.nt_colorpanel_item_hspacing)
        while (totalHeight > UIUtils.screenWidth) {
            col--
            totalHeight = col * UIUtils.getDimentionInPixel(R.dimen.nt_colorpanel_item_width) + (col * 2) * UIUtils.getDimentionInPixel(R.dimen.nt_colorpanel_item_hspacing)
        }
        gridView?.numColumns = col
        bgView?.setOnTouchListener(object: OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_UP) {
                    this@YYWidgetBgChoosePanel.close()
                }
                // Returning true consumes every backdrop touch so it never reaches views beneath,
                // and only the release closes the panel.
                return true
            }
        })
        adapter = ColorPatternGridAdapter(context)
        adapter?.patternList?.clear()
        val firstPattern = YanColorPattern()
        firstPattern.fillDataWithStr("#ffffff,#ffffff")
        adapter?.patternList?.addAll(ColorPatternManager.getPatternList())
        // The white pattern goes at index 1, after the first stored pattern, and only when the
        // list has entries, since add(1, ...) on an empty list would throw.
        if (adapter?.patternList?.isNotEmpty() == true) {
            adapter?.patternList?.add(1, firstPattern)
        }
        // Grid picks are forwarded to the outer callback without closing the panel here.
        adapter?.onChoosePattern = {
            choosenPattern -> onChoosePattern?.invoke(choosenPattern)
        }
        gridView?.adapter = adapter
        autoPhotoButton?.setOnClickListener {
            this@YYWidgetBgChoosePanel.close()
            onChooseAutoBg?.invoke()
        }
        addPhotoButton?.setOnClickListener {
            this@YYWidgetBgChoosePanel.close()
            onChoosePhotoAlbumBg?.invoke()
        }
        // The content was inflated without attaching, so it is added here filling the panel.
        this.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * For the pure-color theme, the string is parsed into a pattern that the grid shows as
     * selected. For the auto-background theme, the auto button is highlighted instead. Other
     * themes mark nothing.
     */
    fun doSelectInitItem(curTheme: Int, colorStr: String?) {
        if (curTheme == YanWidgetProvider.theme_Pure) {
            val pattern = YanColorPattern()
            pattern.fillDataWithStr(colorStr)
            adapter?.selectedPattern = pattern
            adapter?.reload()
        } else if (curTheme == YanWidgetProvider.theme_AutoBg) {
            autoPhotoButton?.setSelectedStyle(true)
        }
    }

    /**
     * Replaces the grid selection, possibly with null, and redraws the grid.
     */
    fun choosePattern(pattern: YanColorPattern?) {
        adapter?.selectedPattern = pattern
        adapter?.reload()
    }

    fun showInView(viewGroup: ViewGroup) {
        // Detaching from any previous parent first lets the panel be shown again, because addView
        // throws if the view already has a parent.
        if (this.parent != null) {
            (this.parent as ViewGroup?)?.removeView(this)
        }
        viewGroup.addView(this)
        panelView?.requestLayout()
        // Start state for the entrance: the panel is offset down by gridHeight and the backdrop is
        // transparent, then both animate over 250 ms to rest and full opacity.
        panelView?.translationY = gridHeight.toFloat()
        bgView?.alpha = 0.0f
        bgView.fadeAnimation(0.0f, 1.0f, 250, null)
        panelView.translateAnimation(0f, 0f, panelView!!.translationY, 0f, 250, {})
    }

    fun close() {
        bgView.fadeAnimation(1.0f, 0.0f, 250, null)
        // When the slide ends, the offset is pinned and the view removes itself from its parent,
        // so showInView must be called again to reuse it.
        panelView.translateAnimation(0f, 0f, 0.0f, gridHeight.toFloat(), 250, {
            panelView?.translationY = gridHeight.toFloat()
            (this.parent as ViewGroup?)?.removeView(this)
        })
    }
}

/*
 * A slide-up panel holding a grid of fonts and a step slider that scales font size. commonInit
 * inflates the layout, fits the column count to the screen, sends the adapter's font taps out
 * through onClickFont and onClickVipFont, and puts the slider at its middle step. showInView
 * attaches the panel to a parent, fades in the backdrop and slides the panel up. A tap on the
 * backdrop or a call to close() reverses the animation and detaches the panel. Slider steps map to
 * a size ratio running from fontMinRatio through 1.0 at the middle step to fontMaxRatio, and
 * chooseFontSize maps a ratio back to a step.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView

import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.YanFontItem
import com.taltenia.GongMing.Beans.YanFontManager
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.UI.Component.stepslider.StepSlider
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.translateAnimation

class FontGridView: FrameLayout {
    constructor(context: Context): super(context) { commonInit(context) }
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) { commonInit(context) }

    /**
     * Ratio bounds at the two ends of the slider; both halves of the slider are scaled against
     * these in onStepChanged and chooseFontSize.
     */
    val fontMaxRatio: Float = 2.2f
    val fontMinRatio: Float = 0.6f

    var onClickFont: ((YanFontItem)->Unit)? = null
    var onClickVipFont: ((YanFontItem)->Unit)? = null
    var onFontSizeChanged: ((Float)->Unit)? = null

    var adapter: FontGridAdapter? = null
    var gridView: GridView? = null
    var bgView: ViewGroup? = null
    var panelBgView: ViewGroup? = null
    var panelView: ViewGroup? = null
    var stepSlider: StepSlider? = null

    /**
     * Distance in pixels (254dp) the panel sits below its resting place while hidden; it is the
     * start and end offset of the slide animations.
     */
    val gridHeight = UIUtils.dip2Px(254)
    private fun commonInit(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.ui_fontgrid, this, false)
        addView(view, -1, -1)
        gridView = view.findViewById(R.id.fontgrid_gridview)
        bgView = view.findViewById(R.id.fontgrid_bgview)
        panelView = view.findViewById(R.id.fontgrid_panel)
        panelBgView = view.findViewById(R.id.fontgrid_panel_bgview)
        stepSlider = view.findViewById(R.id.fontgrid_slideview)

        panelBgView?.setBackgroundResource(if (YanNightModeManager.isNight()) R.drawable.shadow_font_panel_bg_night else R.drawable.shadow_font_panel_bg)

        // Reduce the column count until the items and their spacing fit the screen width
        var column = 10
        // Each column needs one item width plus two spacings, so columns shrink from 10 until
        // column * (width + 2 * spacing) no longer exceeds screenWidth.
        while (column * UIUtils.getDimentionInPixel(R.dimen.nt_font_item_width) + (column * 2 * UIUtils.getDimentionInPixel(R.dimen.nt_font_item_hspacing)) > UIUtils.screenWidth) {
            column -= 1
        }
        gridView?.numColumns = column
        // Returning true consumes every backdrop touch so none reach the views behind, and the
        // panel closes only when the finger lifts.
        bgView?.setOnTouchListener { _, event->
            event?.apply {
                if (action == MotionEvent.ACTION_UP) {
                    close()
                }
            }
            true
        }

        // The lambdas read this view's handlers at click time, so callers may set onClickFont and
        // onClickVipFont after construction.
        adapter = FontGridAdapter(context).apply {
            onClickFont = { item->
                this@FontGridView.onClickFont?.invoke(item)
            }

            onClickVipFont = { item->
                this@FontGridView.onClickVipFont?.invoke(item)
            }
        }
        gridView?.adapter = adapter

        // The middle step maps to ratio 1.0, the unscaled size.
        stepSlider?.position = stepSlider!!.stepCount / 2
        stepSlider?.setOnSliderPositionChangeListener { onStepChanged() }
    }

    /**
     * With stepCount 10 (half 5), position 8 gives changeStep 3, ratio 0.6 and diffRatio 1.2, so
     * size is 1.72; position 2 gives ratio -0.6 and diffRatio 0.4, so size is 0.76; position 0
     * gives 0.6.
     */
    private fun onStepChanged() {
        val stepIndex = stepSlider!!.curPosition
        val halfStepCount = stepSlider!!.stepCount / 2
        val changeStep = stepIndex - halfStepCount
        val ratio = 1.0f * changeStep / halfStepCount
        val diffRatio = if (changeStep < 0) 1.0f -fontMinRatio else fontMaxRatio - 1.0f
        val size = 1.0f + (diffRatio * ratio)
        onFontSizeChanged?.invoke(size)
    }

    fun showInView(viewGroup: ViewGroup) {
        // A view can have only one parent, so it is detached first; otherwise addView would throw.
        parent?.apply { (this as ViewGroup).removeView(this@FontGridView) }
        viewGroup.addView(this)
        panelView?.requestLayout()
        val yDistance = gridHeight.toFloat()
        // The panel starts one gridHeight below its resting place and the animation below brings
        // it back to zero.
        panelView?.setTranslationY(yDistance)


        bgView?.setAlpha(0.0f)
        fadeAnimation(bgView, 0.0f, 1.0f, 250, null)
        translateAnimation(panelView, 0.0f, 0.0f, panelView!!.translationY, 0.0f, 250, {
        })
    }

    fun close() {
        fadeAnimation(bgView, 1.0f, 0.0f, 250, null)
        val toYDistance = gridHeight.toFloat()
        // On completion the offset is pinned at gridHeight and the view detaches itself, leaving
        // it ready for the next showInView.
        translateAnimation(panelView, 0.0f, 0.0f, 0.0f, toYDistance, 250, {
            panelView?.setTranslationY(gridHeight.toFloat())
            (parent as ViewGroup?)?.removeView(this)
        })
    }

    fun chooseFont(fontId: Int) {
        var fontId = fontId
        // A negative id means no font is chosen, so the first font from YanFontManager is
        // highlighted instead.
        if (fontId < 0) {
            fontId = YanFontManager.firstFontId()
        }

        adapter?.selectedFontId = fontId
        adapter?.reload()
    }

    /**
     * Inverse of onStepChanged, and non-positive ratios are ignored. With stepCount 10, ratio 1.72
     * gives stepRatio 0.72 / 1.2 = 0.6 and offset 3, so position 8. The toInt truncates any
     * fractional step.
     */
    fun chooseFontSize(ratio: Float) {
        if (ratio > 0) {
            val stepRatio = if (ratio < 1.0f) {
                (ratio - 1.0f) * 1.0f / (1.0f - fontMinRatio)
            } else {
                (ratio - 1.0f) * 1.0f / (fontMaxRatio - 1.0f)
            }

            val stepOffset = stepRatio * (stepSlider!!.stepCount / 2)
            val midIdx = (stepOffset + (stepSlider!!.stepCount / 2)).toInt()
            stepSlider?.position = midIdx
        }
    }

    /**
     * A null item redraws the whole grid. Otherwise only the visible cell whose holder shows the
     * same fontId is refreshed.
     */
    fun fontStateChanged(fontItem: YanFontItem?) {
        if (fontItem == null) {
            adapter?.reload()
            return
        }

        // Nothing is updated when there is no adapter or no font list.
        adapter?.fontList ?: return
        gridView?.apply {
            val firstIdx = firstVisiblePosition
            // The + 1 makes the loop's exclusive bound include the last visible cell.
            val lastIdx = lastVisiblePosition + 1

            for (idx in firstIdx until lastIdx) {
                // Child views are indexed relative to the first visible position
                val cell = getChildAt(idx - firstIdx)
                (cell?.tag as FontGridCellViewHolder?)?.apply {
                    if (this.fontItem?.fontId == fontItem.fontId) {
                        updateFontState()
                        // This leaves fontStateChanged after the first matching cell.
                        return
                    }
                }
            }
        }

    }
}

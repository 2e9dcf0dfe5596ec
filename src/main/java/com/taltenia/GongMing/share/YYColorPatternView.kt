/*
 * A full-screen overlay that shows a grid of color patterns in a bottom panel over a dimming
 * background. commonInit inflates the layout, fits the grid's column count to the screen width,
 * and passes the adapter's picks on to onChoosePattern. showInView attaches the view, slides the
 * panel up and fades the background in. close reverses both and detaches the view when the slide
 * ends.
 */
package com.taltenia.GongMing.share

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import com.taltenia.GongMing.Beans.YanColorPattern
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.translateAnimation

public class YYColorPatternView: FrameLayout {
    public var onChoosePattern: ((YanColorPattern) -> Unit)? = null

    var bgView: ViewGroup? = null
    var panelBgView: ViewGroup? = null
    var panelView: ViewGroup? = null
    var gridView: GridView? = null
    /**
     * The slide distance is two rows of 112 dp in pixels. The panel starts and ends this far below
     * its resting place.
     */
    val gridHeight = UIUtils.dip2Px(112 * 2)

    var adapter: ColorPatternGridAdapter? = null


    public constructor(context: Context): super(context) {
        commonInit()
    }

    public constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        commonInit()
    }

    private fun commonInit() {
        val layout = LayoutInflater.from(context).inflate(R.layout.ui_color_panel, this, false)
        gridView = layout.findViewById(R.id.color_panel_gridview) as GridView?
        bgView = layout.findViewById(R.id.color_panel_bgview) as ViewGroup?
        panelView = layout.findViewById(R.id.color_panel_panel) as ViewGroup?
        panelBgView = layout.findViewById(R.id.color_panel_panel_bgview) as ViewGroup?
        panelBgView?.setBackgroundResource(if (YanNightModeManager.isNight()) R.drawable.shadow_font_panel_bg_night else R.drawable.shadow_font_panel_bg)

        // Reduce the column count until the grid fits into the screen width
        var w = 10
        // Each column costs one item width plus twice the spacing. With 40px items and 4px spacing
        // on a 400px screen, 10 columns gives 480, 9 gives 432 and 8 gives 384, which fits.
        var gridWidth = UIUtils.getDimentionInPixel(R.dimen.nt_colorpanel_item_width) * w + w * 2 * UIUtils.getDimentionInPixel(R.dimen.nt_colorpanel_item_hspacing)
        while (gridWidth > UIUtils.screenWidth) {
            gridWidth = UIUtils.getDimentionInPixel(R.dimen.nt_colorpanel_item_width) * (--w) + w * 2 * UIUtils.getDimentionInPixel(R.dimen.nt_colorpanel_item_hspacing)
        }
        gridView?.numColumns = w

        bgView?.setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // The panel closes only when the finger lifts. Returning true consumes every
                // touch, so views under the overlay receive none.
                if (event?.action == MotionEvent.ACTION_UP) {
                    close()
                }
                return true
            }
        })

        adapter = ColorPatternGridAdapter(context)
        adapter?.onChoosePattern = { pattern ->
            this@YYColorPatternView.onChoosePattern?.invoke(pattern)
        }
        gridView?.adapter = adapter

        // -1 is MATCH_PARENT for both width and height, so the inflated layout fills this
        // FrameLayout.
        addView(layout, -1, -1)
    }

    public fun choosePattern(pattern: YanColorPattern?) {
        adapter?.selectedPattern = pattern
        adapter?.reload()
    }

    public fun showInView(viewGroup: ViewGroup) {
        // A view can have only one parent, and addView throws otherwise.
        if (parent != null) {
            (parent as ViewGroup?)?.removeView(this)
        }

        viewGroup.addView(this)
        panelView?.requestLayout()
        // The panel starts hidden and the background starts transparent, so the 250 ms animations
        // run from these values.
        panelView?.translationY = gridHeight.toFloat()
        bgView?.alpha = 0f
        bgView.fadeAnimation(0f, 1f, 250, null)
        panelView.translateAnimation(0f, 0f, panelView!!.translationY, 0f, 250, {
        })
    }

    public fun close() {
        bgView.fadeAnimation(1f, 0f, 250, null)
        panelView.translateAnimation(0f, 0f, 0f, gridHeight.toFloat(), 250, {
            // The panel is pinned at the hidden offset and detached, so a later showInView can
            // reattach it.
            panelView?.translationY = gridHeight.toFloat()
            (parent as ViewGroup?)?.removeView(this@YYColorPatternView)
        })
    }
}

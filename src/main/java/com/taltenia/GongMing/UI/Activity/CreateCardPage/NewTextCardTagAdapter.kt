/*
 * Supplies tag chips to a flow layout and restyles each chip when its selection state changes.
 * getView inflates one chip per tag and sets its label. onSelected and unSelected first let the
 * base class act. They then swap the chip background and text colour, choosing night or day
 * drawables from the current night-mode flag.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.FlowLayout.FlowLayout
import com.taltenia.GongMing.UI.Component.FlowLayout.TagAdapter
import com.taltenia.GongMing.Utils.UIUtils

import kotlin.jvm.internal.Ref

internal class NewTextCardTagAdapter(
    private val tags: Ref.ObjectRef<*>,
    list: MutableList<YanTag>?
) :
    TagAdapter<YanTag>(list) {

    override fun getView(parent: FlowLayout, position: Int, t: YanTag?): View {
        // The view is inflated with a null parent, so layout parameters from the XML root are not
        // applied. A null tag leaves the label text null, so the chip shows empty.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ui_tag_item, null)
        val name = view.findViewById<TextView>(R.id.tag_item_textview)
        name.text = t?.tagname
        return view
    }

    override fun onSelected(position: Int, view: View?) {
        super.onSelected(position, view)
        if (view != null) {
            // Night mode is checked on every call, so a chip restyled after a mode switch picks up
            // the matching drawable.
            val drawable = if (YanNightModeManager.isNight()) {
                UIUtils.getResource().getDrawable(R.drawable.bg_tag_item_check_night)
            } else {
                UIUtils.getContext().resources.getDrawable(R.drawable.bg_tag_item_check)
            }
            view.background = drawable
        }
        // Selected chips get white text, and unSelected below resets it to gray, so the two
        // methods must stay paired.
        view?.findViewById<TextView>(R.id.tag_item_textview)
            ?.setTextColor(UIUtils.getColor(R.color.basicWhite))
    }

    override fun unSelected(position: Int, view: View?) {
        super.unSelected(position, view)
        if (view != null) {
            val drawable = if (YanNightModeManager.isNight()) {
                UIUtils.getResource().getDrawable(R.drawable.bg_tag_item_uncheck_night)
            } else {
                UIUtils.getContext().resources.getDrawable(R.drawable.bg_tag_item_uncheck)
            }
            view.background = drawable
        }
        view?.findViewById<TextView>(R.id.tag_item_textview)
            ?.setTextColor(UIUtils.getColor(R.color.basicGray))
    }
}

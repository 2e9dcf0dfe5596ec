/*
 * Supplies the font grid's cells and handles taps on them. Construction loads the saved names of
 * viewed VIP fonts into the shared viewedVipFont set and takes the font list from YanFontManager.
 * getView binds each cell through FontGridCellViewHolder and sends clicks to onSelectFont.
 * onSelectFont stops on a tap of the current font, the add item, a font not yet downloaded, or a
 * VIP font for a non-VIP account. Otherwise it records the font as viewed, stores selectedFontId
 * and redraws the grid before calling onClickFont.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.YanFontItem
import com.taltenia.GongMing.Beans.YanFontManager
import com.taltenia.GongMing.Beans.yanFontState_Downloaded
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.SPUtils

import java.util.ArrayList
import java.util.HashSet

import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.context.ContextUtils

/**
 * Top-level, so FontGridCellViewHolder reads this same set to decide whether a cell shows its dot.
 */
val viewedVipFont = HashSet<String>()
val SPKey_ViewedVFont = "SPKey_ViewedVFont"

class FontGridAdapter(private val context: Context?): BaseAdapter() {

    /**
     * Font id whose cell gets the selected background, and 0 until a font is chosen.
     */
    var selectedFontId = 0
    var onClickFont: ((clickedFont: YanFontItem) -> Unit)? = null

    var fontList = ArrayList<YanFontItem>()

    init {
        //读取已查看过的vip字体
        val sp = SPUtils.getInstance(context)
        // The set is replaced only when a stored set comes back, so a missing key leaves the set
        // as it is.
        sp.getStringSet(SPKey_ViewedVFont)?.run {
            viewedVipFont.clear()
            viewedVipFont.addAll(this)
        }

        fontList = YanFontManager.allFonts()
    }

    override fun getView(position: Int, contentView: View?, parent: ViewGroup?): View? {
        var convertView = contentView
        val holder: FontGridCellViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                .inflate(R.layout.ui_font_cell, parent, false)
            holder = FontGridCellViewHolder(convertView)
            convertView.tag = holder
        } else {
            // A reused row carries its holder in its tag, so the views are not looked up again.
            holder = convertView.tag as FontGridCellViewHolder
        }

        val fontItem = this.fontList[position]
        holder.fillData(fontItem)

        if (fontItem.fontId == this.selectedFontId) {
            holder.doSelect(true)
        } else {
            holder.doSelect(false)
        }

        // The listener is set again on every bind, so a recycled row always selects the font it
        // now shows.
        convertView?.onClick { onSelectFont(fontItem) }

        return convertView
    }

    var onClickVipFont: ((YanFontItem) -> Unit)? = null

    fun onSelectFont(item: YanFontItem) {
        if (item.fontId == this.selectedFontId) { //不能点自己选择自己
            return
        }

        //添加自定义字体
        if (item.isAddFontItem()) {
            return
        }

        if (!item.hasDownloaded()) {
            // For a font that is not downloaded, the tap only starts the download, and a second
            // tap is needed to select it.
            YanFontManager.startDownloadFont(item, false)
            return
        } else {
            item.state = yanFontState_Downloaded
        }

        //vip
        if (item.isvip > 0) {
            val sharedInstance = AccountManager.getSharedInstance()
            if (!sharedInstance.isVip()) {
                // A non-VIP account goes to onClickVipFont, and the font is neither selected nor
                // recorded as viewed.
                onClickVipFont?.invoke(item)
                return
            }
        }

        //记录已查看过的vip字体
        if (item.isvip > 0 && item.fontname != null) {
            item.fontname?.run {
                if (!viewedVipFont.contains(this)) {
                    viewedVipFont.add(this)

                    val sp = SPUtils.getInstance(ContextUtils.appContext)
                    // The whole set is written back each time a new name is added.
                    sp.putStringSet(SPKey_ViewedVFont, viewedVipFont)
                }
            }
        }

        this.selectedFontId = item.fontId
        // The grid is redrawn before the callback, so the highlight has already moved to the new
        // cell.
        reload()
        onClickFont?.invoke(item)
    }

    override fun getItem(position: Int): Any {
        if (position < this.fontList.size) {
            return this.fontList[position]
        } else {
            // A position past the end returns a new empty YanFontItem instead of throwing.
            return YanFontItem()
        }
    }

    override fun getCount(): Int {
        return this.fontList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    fun reloadDataAndView() {
        this.fontList = YanFontManager.allFonts()
        notifyDataSetChanged()
    }

    fun reload() {
        notifyDataSetChanged()
    }

}

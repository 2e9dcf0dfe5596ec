/*
 * Binds a list of books into square two-column grid cells for an Android BaseAdapter, with an
 * optional trailing "create" entry, a single checkbox selection and drag reordering. getView
 * reuses or inflates a cell, stores a BookViewHolder in the view's tag and has it fill text, lock
 * icon and a cover loaded through Glide. A tap can change selectedIndex and redraw the grid before
 * onTapBookView runs. A drag caller calls updatePositionNavigation, which moves the book in the
 * list and records hidePosition so the moved cell stays invisible until isHoldItemShow is set.
 */
package com.taltenia.GongMing.UI.Component.drag

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.UI.Component.JHFontTextView
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.scaleAnimation

import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.GlideRequest
import bramenix.kyle.library_third.context.ContextUtils

class YYBookItemAdapter(private var context: Context): BaseAdapter() {

    /**
     * Called on every tap of a cell's layout, after any selection change that the tap makes.
     */
    var onTapBookView:((BookViewHolder) -> Unit)? = null
    var needNewBook = false
    var list:MutableList<Book>? = null
    var showCheckBox = false;
    var selectedIndex:Int = 0;//if no idx selected, it is fake
    // 调用处也以 setXxx(...) 和 selectedBook 的形式使用
    @JvmName("onTapBookViewOf") fun setOnTapBookView(block: ((BookViewHolder) -> Unit)?) { onTapBookView = block }
    @JvmName("needNewBookOf") fun setNeedNewBook(need: Boolean) { needNewBook = need }
    @JvmName("listOf") fun setList(list: MutableList<Book>?) { this.list = list }
    @JvmName("showCheckBoxOf") fun setShowCheckBox(show: Boolean) { showCheckBox = show }
    @JvmName("selectedIndexOf") fun setSelectedIndex(index: Int) { selectedIndex = index }
    val selectedBook: Book? @JvmName("selectedBookOf") get() = getSelectedBook()

    var holdPosition: Int = -1
    var hidePosition = -1
    var isHoldItemShow = false
    /**
     * One shared instance, returned by getItem for any position past the end of the list or when
     * the list is null.
     */
    val createBook = Book.newBookWithCreateType()

    inner class BookViewHolder(view:View){
        var layout: ViewGroup? = null
        var bookNameTv: JHFontTextView? = null
        var wordsNumberTv: JHFontTextView? = null
        var bookCoverIv: ImageView? = null
        var bookCoverMask: View? = null
        var checkBox:ViewGroup? = null
        var lockImage:ImageView? = null

        var index:Int = 0
        var book:Book? = null
        private var checked:Boolean = false

        init {
            layout = view.findViewById(R.id.yy_uc_book_layout)
            bookNameTv = view.findViewById(R.id.yy_uc_book_name)
            wordsNumberTv = view.findViewById(R.id.yy_uc_words)
            bookCoverIv = view.findViewById(R.id.yy_uc_book_cover)
            bookCoverMask = view.findViewById(R.id.yy_uc_book_mask)
            checkBox = view.findViewById(R.id.yy_book_item_checkbox)
            lockImage = view.findViewById(R.id.yy_uc_book_lock)
        }

        // Always makes the checkbox visible, even when the state is unchanged, and only swaps the
        // background and plays the scale animation when the state actually flips.
        fun setSelected(newSelected: Boolean) {
            if(checkBox?.visibility != View.VISIBLE) {
                checkBox?.visibility = View.VISIBLE
            }

            if(checked == newSelected)
                return

            checked = newSelected
            if(newSelected) {
                checkBox?.background = UIUtils.getContext().resources.getDrawable(R.drawable.bg_checkbox_check)
            } else {
                checkBox?.background = UIUtils.getContext().resources.getDrawable(R.drawable.bg_checkbox_uncheck)
            }

            scaleAnimation(checkBox, 1f, 1.1f, 250, 1, 2) { }
        }

        // Returns early when the holder already shows an equal book, so a rebind with the same
        // book keeps the current text, colors and cover.
        fun fillDataWithBook(aBook:Book?) {
            if(aBook==null) return;
            if(aBook==this.book) return;

            this.book = aBook
            if(aBook.isCreateBook()){
                bookNameTv?.text = ContextUtils.getAppContext().getString(R.string.uc_book_create)
                wordsNumberTv?.visibility = View.GONE
            }else{
                bookNameTv?.text = aBook.bookname
                wordsNumberTv?.visibility = View.VISIBLE
                wordsNumberTv?.text = "${aBook.cardcnt} 字句"
            }
            // Resets the plain look first: no mask, gray text, no cover. A successful cover load
            // below switches these to the white-on-cover style.
            bookCoverMask?.visibility = View.INVISIBLE
            bookCoverIv?.setImageDrawable(null)
            bookNameTv?.setTextColor(UIUtils.getColor(R.color.basicGray))
            wordsNumberTv?.setTextColor(UIUtils.getColor(R.color.basicGray))
            // The lock shows only for a book that is not ava and is not the create entry.
            lockImage?.visibility = if(aBook.ava || aBook.isCreateBook()) View.GONE else View.VISIBLE
            lockImage?.apply {
                if(this.visibility == View.VISIBLE) {
                    this.setImageDrawable(
                            YanNightModeManager.tintImage(UIUtils.getDrawable(R.mipmap.icon_lock),
                                    UIUtils.getColor(R.color.basicGray), true, "icon_lock"))
                    // The lock being visible already means the book is not ava, so this clears the
                    // word count only when no create entry is shown.
                    if(!needNewBook && !aBook.ava) {
                        wordsNumberTv?.text = ""
                    }
                }
            }

            if(aBook.picpath != null && aBook.picpath!!.isNotEmpty()) {
                val requestBuilder : GlideRequest<Drawable>  =  GlideApp.with(ContextUtils.getAppContext())
                        .asDrawable()
                        .load(aBook.picpath)
                        .listener(object : RequestListener<Drawable> {
                            // Returning false lets Glide handle the failure on the target in its
                            // usual way.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                return false
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                // the cover is applied here, so the target itself is skipped
                                if(resource!=null) {
                                    bookCoverMask?.visibility = View.VISIBLE
                                    bookNameTv?.setTextColor(Color.WHITE)
                                    wordsNumberTv?.setTextColor(Color.WHITE)
                                    bookCoverIv?.setImageDrawable(resource)
                                    lockImage?.apply {
                                        if (this.visibility == View.VISIBLE) {
                                            this.setImageDrawable(
                                                    YanNightModeManager.tintImage(UIUtils.getDrawable(R.mipmap.icon_lock),
                                                            Color.WHITE, true, "icon_lock"))
                                        }
                                    }
                                }
                                // Returning true tells Glide the resource was handled, so it does
                                // not also set it on bookCoverIv.
                                return true
                            }
                        })

                requestBuilder.into(bookCoverIv!!)
            } else {
                // Clears any earlier request on this recycled ImageView, so a cover started for a
                // previous book cannot arrive after the rebind.
                bookCoverIv?.let { GlideApp.with(ContextUtils.getAppContext()).clear(it) }
            }

            LogUtils.i("filldata book : ${aBook.bookname}")
            layout?.background = if(YanNightModeManager.isNight()) UIUtils.getResource().getDrawable(R.drawable.bg_book_item_night) else UIUtils.getResource().getDrawable(R.drawable.bg_book_item)
        }
    }

    /**
     * The create entry is never selected. Picking the already selected index does nothing, so the
     * grid is only redrawn when the selection moves.
     */
    fun onSelectViewHolder(viewHolder: BookViewHolder) {
        val aBook = getItem(viewHolder.index)
        if(aBook!=null && aBook.isCreateBook()) return;
        if(selectedIndex==viewHolder.index) return;
        selectedIndex = viewHolder.index
        notifyDataSetChanged()
    }

    /**
     * Gives null for a null list, an index out of range (such as -1) or the create entry, so
     * callers only ever get a real book.
     */
    fun getSelectedBook(): Book? {
        if(list==null) return null
        if(selectedIndex>=0 && selectedIndex<list!!.size){
            val book = list!![selectedIndex]
            if(!book.isCreateBook()) return book
        }
        return null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder:BookViewHolder
        val v: View
        if(convertView==null){
            v = LayoutInflater.from(context).inflate(R.layout.ui_uc_book_item,parent, false)
            viewHolder = BookViewHolder(v)
            v.tag = viewHolder
        }else{
            v = convertView
            // The tag was set when the view was inflated, so every recycled convertView carries
            // its holder.
            viewHolder = convertView.tag as BookViewHolder
        }
        // The index is rewritten on each bind because the holder moves between positions as views
        // are recycled.
        viewHolder.index = position
        val aBook = getItem(position)
        viewHolder.fillDataWithBook(aBook)
        // Each bind replaces the previous click handler, so the handler always refers to this
        // holder's current index.
        viewHolder.layout?.onClick {
            if (showCheckBox) {
                //set to select
                onSelectViewHolder(viewHolder)
            }
            onTapBookView?.invoke(viewHolder)
        }
        if(showCheckBox) {
            if(aBook!=null && aBook.isCreateBook()) {
                viewHolder.checkBox?.visibility = View.GONE
            } else {
                viewHolder.setSelected(position == selectedIndex)
            }
        }
        // Two square columns with three gaps, at the left, between and at the right: a 1080 px
        // screen with a 30 px gap gives (1080 - 90) / 2 = 495 px per side.
        val gapSize = UIUtils.getContext().resources.getDimension(R.dimen.uc_book_gap_size)
        val screenWidth = UIUtils.screenWidth
        var layoutParams = v.layoutParams
        layoutParams.width = ((screenWidth - 3 * gapSize) / 2).toInt()
        layoutParams.height = layoutParams.width
        v.layoutParams = layoutParams

        // The cell at the drop target stays invisible while an item is being dragged, unless
        // isHoldItemShow asks for it to be shown.
        if (position == hidePosition && !isHoldItemShow) {
            Log.v("YYDragGridView", "getView hidePosition = $hidePosition")
            viewHolder.layout?.visibility = View.INVISIBLE
        } else {
            Log.v("YYDragGridView", "getView show = $position")
            viewHolder.layout?.visibility = View.VISIBLE
        }
        return v
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * With needNewBook set, one extra slot is counted for the create entry, unless the list
     * already ends with a create book. For example, 4 books give 5, and 3 books plus a create book
     * give 4.
     */
    override fun getCount(): Int {
        if(list==null) {
            return 0
        }else {
            if(needNewBook) {
                if(list!!.isNotEmpty()) {
                    val book = list!!.last()
                    if(book.isCreateBook()) {
                        return list!!.size
                    }
                }

                return list!!.size+1
            }else {
                return list!!.size
            }
        }
    }

    override fun getItem(position: Int): Book? {
        return if(list==null) createBook else (if(position < list!!.size) list!!.get(position) else createBook)
    }

    /**
     * Stores from and to as holdPosition and hidePosition, then moves the book and redraws. For
     * [A,B,C,D] and from 1 to 3, adding at 4 gives [A,B,C,D,B] and removing index 1 gives
     * [A,C,D,B]. For from 3 to 1, adding at 1 gives [A,D,B,C,D] and removing index 4 gives
     * [A,D,B,C].
     */
    fun updatePositionNavigation(from: Int, to: Int) {
        Log.v("YYDragGridView", "updatePositionNavigation from = $from and to = $to")

        holdPosition = from
        hidePosition = to

        val item = getItem(from) as Book
        // The insert runs before the removal, so the index to remove is shifted by one when the
        // insert lands at or before from.
        if(from < to) {
            list!!.add(to + 1, item)
            list!!.removeAt(from)
        } else {
            list!!.add(to, item)
            list!!.removeAt(from + 1)
        }

        notifyDataSetChanged()
    }
}

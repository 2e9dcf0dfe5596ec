/*
 * Supplies a RecyclerView with square book tiles, two per row, taken from a mutable Book list plus
 * a trailing create-book tile (the shared createBook) when needNewBook is set. onCreateViewHolder
 * wires tap and long-press handlers to onSelectViewHolder and the caller's callbacks.
 * onBindViewHolder stores each holder's position in index, resolves its Book through getBook, and
 * lets the inner BookViewHolder draw the name, word count, lock icon and a Glide-loaded cover.
 * Selection is one selectedIndex, and changing it calls notifyDataSetChanged. onItemMove swaps
 * list entries without notifying the adapter.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.JHFontTextView
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.scaleAnimation

import android.graphics.Color
import android.graphics.drawable.Drawable
import java.util.Collections

import bramenix.kyle.library_third.GlideApp
import bramenix.kyle.library_third.context.ContextUtils

class BookListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When null, getBook yields createBook for any position and getItemCount reports only 0 or 1.
     */
    var list: MutableList<Book>? = null
    /**
     * Position of the single checked tile; the default 0 checks the first tile once check boxes
     * are shown.
     */
    var selectedIndex: Int = 0
    var showCheckBox: Boolean = false
    var onLongPressBookView: ((bookViewHolder: BookViewHolder) -> Unit)? = null
    var onTapBookView: ((bookViewHolder: BookViewHolder) -> Unit)? = null
    /**
     * true 的话会在列表后面自动加上新建书的位置
     */
    var needNewBook = false
    /**
     * One placeholder instance is returned by getBook for every position at or past the list size.
     */
    val createBook : Book = Book.newBookWithCreateType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with the parent but not attached, so the parent's layoutParams exist for the
        // sizing below.
        var itemView: View = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.ui_uc_book_item, parent, false)
        var bookViewHolder = BookViewHolder(itemView)
        // In check-box mode the selection is updated before onTapBookView runs, so the callback
        // already sees the new selectedIndex.
        bookViewHolder.layout?.setOnClickListener {
            if (showCheckBox) {
                onSelectViewHolder(bookViewHolder)
            }
            onTapBookView?.invoke(bookViewHolder)
        }
        bookViewHolder.layout?.setOnLongClickListener {
            // A long press on the position just past the list (the create tile) is not consumed
            // and fires no callback.
            if (this.list != null && bookViewHolder.index == this.list!!.size) {
                return@setOnLongClickListener false
            }
            onLongPressBookView?.invoke(bookViewHolder)
            true
        }
        // Two columns with three gaps (left, middle, right): screenWidth 1080 and gap 30 give
        // (1080 - 90) / 2 = 495, and height matches for a square.
        var gap = UIUtils.getContext().resources.getDimension(R.dimen.uc_book_gap_size)
        val layoutParams = itemView.layoutParams
        layoutParams.width = ((UIUtils.screenWidth - (3 * gap)) / 2).toInt()
        layoutParams.height = layoutParams.width
        itemView.layoutParams = layoutParams
        return bookViewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BookViewHolder) {
            // Saved so the click handlers, created once per holder, know which position the
            // recycled holder now shows.
            holder.index = position
            val fillBook = getBook(position)
            holder.fillDataWithBook(fillBook)
            if (showCheckBox) {
                // Real books get their check state; the create tile's check box is hidden. Without
                // showCheckBox the check box visibility is left untouched.
                if (fillBook == null || !fillBook.isCreateBook()) {
                    holder?.setSelected(position == selectedIndex)
                } else {
                    holder.checkBox?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Positions at or beyond the list size map to createBook.
     */
    private fun getBook(position: Int): Book? {
        if(list == null) return createBook
        return if (position < list!!.size) {
            list!!.get(position)
        } else {
            createBook
        }
    }

    /**
     * Three books with needNewBook give 4, or 3 if the last book is already a create book; a null
     * list gives 1 or 0.
     */
    override fun getItemCount(): Int {
        var count: Int = 0
        if (list == null) {
            return if (needNewBook) {
                1
            } else {
                0
            }
        }
        count = list!!.size
        if (needNewBook) {
            count = if (list!!.isNotEmpty() && list!!.last().isCreateBook()) {
                count
            } else {
                return count + 1
            }
        }
        return count
    }

    fun onSelectViewHolder(viewHolder : BookViewHolder) {
        // The create tile cannot be selected, and reselecting the current tile skips the full
        // refresh.
        if (getBook(viewHolder.index)?.isCreateBook() == true) return
        if (this.selectedIndex == viewHolder.index) return
        this.selectedIndex = viewHolder.index
        notifyDataSetChanged()
    }

    /**
     * Moves that involve the create tile's position are ignored; no notification is sent here.
     */
    fun onItemMove(fromPos: Int, toPos: Int) {
        if (this.list == null) return
        if (fromPos < this.list!!.size && toPos < this.list!!.size)
            Collections.swap(this.list!!, fromPos, toPos)
    }

    /**
     * Child views are looked up once by id, so each stays null if the layout lacks that id.
     */
    inner class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var book : Book? = null
        var layout: ViewGroup? = null
        var bookNameTv : JHFontTextView? = null
        var wordsNumberTv: JHFontTextView? = null
        var bookCoverIv: ImageView? = null
        var bookCoverMask: View? = null
        var checkBox : ViewGroup? = null
        var addBookImage: ImageView? = null
        /**
         * Caches the state already drawn on checkBox so setSelected can skip redrawing and
         * animating when nothing changed.
         */
        private var checked : Boolean = false
        var index: Int = 0
        var lockImage: ImageView ? = null

        init {
            layout = itemView.findViewById(R.id.yy_uc_book_layout)
            bookNameTv = itemView.findViewById(R.id.yy_uc_book_name)
            wordsNumberTv = itemView.findViewById(R.id.yy_uc_words)
            bookCoverIv = itemView.findViewById(R.id.yy_uc_book_cover)
            bookCoverMask = itemView.findViewById(R.id.yy_uc_book_mask)
            checkBox = itemView.findViewById(R.id.yy_book_item_checkbox)
            addBookImage = itemView.findViewById(R.id.yy_uc_addbook_image)
            lockImage = itemView.findViewById(R.id.yy_uc_book_lock)
        }

        /**
         * The check box is always made visible first, undoing the GONE set for the create tile;
         * the background swap and a scale pulse from 1.0 to 1.1 run only when the state changes.
         */
        fun setSelected(selected: Boolean) {
            if (checkBox?.visibility != View.VISIBLE) {
                checkBox?.visibility = View.VISIBLE
            }
            if (checked == selected)
                return
            checked = selected
            if (checked) {
                checkBox?.setBackground(UIUtils.getContext().resources.getDrawable(R.drawable.bg_checkbox_check))
            } else {
                checkBox?.setBackground(UIUtils.getContext().resources.getDrawable(R.drawable.bg_checkbox_uncheck))
            }
            checkBox.scaleAnimation(1.0f, 1.1f, 250, 1, 2) {
            }
        }

        /**
         * A null book leaves the holder unchanged, and a book equal to the one already shown
         * returns early with the current views kept.
         */
        fun fillDataWithBook(book: Book?) {
            if (book != null) {
                if (book == this.book)
                    return
                this.book = book
                // The create tile shows the add image instead of a name and word count.
                if (book.isCreateBook()) {
                    bookNameTv?.text = ""
                    wordsNumberTv?.visibility = View.GONE
                    addBookImage?.visibility = View.VISIBLE
                } else {
                    bookNameTv?.text = book.bookname
                    wordsNumberTv?.visibility = View.VISIBLE
                    wordsNumberTv?.text = book.cardcnt.toString() + " 字句"
                    addBookImage?.visibility = View.GONE
                }
                addBookImage?.alpha = if (YanNightModeManager.isNight()) 0.3f else 1.0f
                // Resets the cover look and clears any pending Glide request, so a recycled holder
                // does not keep the previous book's cover.
                bookCoverMask?.visibility = View.INVISIBLE
                bookCoverIv?.let { GlideApp.with(ContextUtils.getAppContext()).clear(it) }
                bookCoverIv?.setImageDrawable(null)
                bookNameTv?.setTextColor(UIUtils.getColor(R.color.basicGray))
                wordsNumberTv?.setTextColor(UIUtils.getColor(R.color.basicGray))
                // The lock appears only for an unavailable book that is not the create tile.
                lockImage?.visibility = if (book.ava==false && book.isCreateBook() == false) {View.VISIBLE} else {View.GONE}
                if (lockImage?.visibility == View.VISIBLE) {
                    lockImage?.setImageDrawable(
                            YanNightModeManager.tintImage(UIUtils.getDrawable(R.mipmap.icon_lock),
                                    UIUtils.getColor(R.color.basicGray),
                                    true, "icon_lock"
                            )
                    )
                    // Without a create tile, a locked book's word count text is emptied.
                    if (!needNewBook) {
                        if (!book.ava) {
                            wordsNumberTv?.text = ""
                        }
                    }
                }
                // The cover loads only for a non-empty picpath; otherwise the gray reset look
                // stays.
                book.picpath?.let {
                    if (it.length > 0) {
                        val glideRequest = GlideApp.with(ContextUtils.getAppContext()).asDrawable()
                                ?.load(book.picpath)?.listener(object : RequestListener<Drawable> {
                                    // Returning false leaves failure handling to Glide's normal
                                    // path.
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                        return false
                                    }

                                    // Returning true means Glide does not set the drawable on the
                                    // target itself, so it is set here along with the mask and
                                    // white text that contrast with the cover.
                                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        if (resource != null) {
                                            bookCoverMask?.visibility = View.VISIBLE
                                            bookNameTv?.setTextColor(Color.WHITE)
                                            wordsNumberTv?.setTextColor(Color.WHITE)
                                            bookCoverIv?.setImageDrawable(resource)

                                            // The lock is re-tinted white so it stays visible over
                                            // the cover.
                                            if (lockImage?.visibility == View.VISIBLE) {
                                                lockImage?.setImageDrawable(
                                                        YanNightModeManager.tintImage(UIUtils.getDrawable(R.mipmap.icon_lock),
                                                                Color.WHITE,
                                                                true, "icon_lock"
                                                        )
                                                )
                                            }
                                        }
                                        return true
                                    }
                                })
                        glideRequest!!.into(bookCoverIv!!)
                    }
                }
                LogUtils.i( "filldata book : " + book.bookname)
                // The background is chosen by night mode at bind time.
                layout?.setBackground(
                        if (YanNightModeManager.isNight())
                            UIUtils.getResource().getDrawable(R.drawable.bg_book_item_night)
                        else
                            UIUtils.getResource().getDrawable(R.drawable.bg_book_item)
                )
            }
        }
    }
}

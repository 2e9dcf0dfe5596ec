/*
 * Shows a bottom sheet over a dimmed background, with the account's books in a grid for picking
 * one. showInView attaches the sheet, fades the background in and slides the grid up. close
 * reverses both animations, removes the view from its parent in the slide-out callback and reports
 * the adapter's selected book through onChooseBook. notifyDataSetChanged re-reads the book list
 * from AccountManager.
 */
package com.taltenia.GongMing.UI.Activity.Topic

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.Component.drag.YYBookItemAdapter
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.translateAnimation

class ChooseBookView : FrameLayout {
    var gridView : GridView? = null
    var bgView : View? = null
    private var adapter: YYBookItemAdapter? = null

    // 设置ChooseBookData的默认选中book
    var initSelectedBookId: String? = null
    var onChooseBook: ((yichoseBook: Book?)->Unit)? = null // 返回chosee的书
    var onTapNewBook:(()->Unit)? = null // 『新建专辑』的回调
    var showEmptyBook: Boolean = false

    /**
     * Grid height in pixels, 60% of the screen height; for example, a 2000 px screen gives 1200.
     * The same value is the distance the grid slides when it is hidden.
     */
    val gridHeight = (UIUtils.screenHeight * 0.6).toInt()
    
    constructor(context: Context) : super(context) {
        commonInit()
    }

    constructor(context:Context, attributeSet: AttributeSet):super(context, attributeSet) {
        commonInit()
    }

    private fun commonInit() {
        val v = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.ui_choose_book_view, this, false)
        addView(v)

        this.gridView = v?.findViewById(R.id.choose_book_gridview)
        this.bgView = v?.findViewById(R.id.choose_book_bg)

        this.gridView?.setBackgroundResource(if (YanNightModeManager.isNight()) R.drawable.bg_choose_book_bg_night else R.drawable.bg_choose_book_bg)
        // Returning true consumes every touch on the background, so views under the sheet never
        // get it. Lifting the finger closes the sheet.
        this.bgView?.setOnTouchListener(object: OnTouchListener {
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                if (p1 != null && p1.action == MotionEvent.ACTION_UP) {
                    this@ChooseBookView.close()
                }
                return true
            }
        })

        // 设置grid view的高度
        this.gridView?.layoutParams.let {
            // Assumes the grid's layout params are MarginLayoutParams. Only the height is
            // replaced, and the params are assigned back so the new height is applied.
            val params = it as MarginLayoutParams
                        params.run {
                            height = gridHeight
                            this@ChooseBookView.gridView?.layoutParams = this
                        }
        }

        this.adapter = YYBookItemAdapter(this.context)
        this.adapter?.needNewBook = true
        // showEmptyBook is still false while the constructor runs, so the first list never has the
        // empty book. Setting it later only takes effect after notifyDataSetChanged.
        this.adapter?.list = reloadBookListData()
        this.adapter?.showCheckBox = true
        this.initSelectedBookId?.let {

        }

        this.gridView?.adapter = this.adapter
        // Tapping the create-book item asks the host for a new album and leaves the sheet open.
        // Tapping any other item closes the sheet, which reports the adapter's selected book.
        this.adapter?.onTapBookView = { it ->
            if (it.book?.isCreateBook() == true) {
                this@ChooseBookView.onTapNewBook?.invoke()
            } else {
                // 关闭
                this@ChooseBookView.close()
            }
        }
    }


    /**
     * 选中选中的Id
     */
    fun setSelectedBookId_init(bookId: String?) {
        this.initSelectedBookId = bookId
        // Matches by bookid against the current list. When the empty book is present at index 0,
        // each real book's index is one higher.
        if (this.adapter != null && this.adapter!!.list != null && bookId != null) {
            for (book in this.adapter!!.list!!) {
                book.bookid?.run {
                    if (this == initSelectedBookId) {
                        this@ChooseBookView.adapter?.let {
                            it.selectedIndex = this@ChooseBookView.adapter!!.list!!.indexOf(book)
                        }
                    }
                }
            }
            this.adapter?.notifyDataSetChanged()
        }
    }

    private fun reloadBookListData(): ArrayList<Book> {

        val result = ArrayList<Book>()
        if (showEmptyBook) {
            result.add(Book.newEmptyBook())
        }

        val bookList = AccountManager.getSharedInstance().booklist
        result.addAll(bookList)

        return result
    }

    fun showInView(viewGroup: ViewGroup) {
        viewGroup.addView(this)
        this.gridView?.requestLayout()
        // The grid starts one grid height below its resting place and the background starts fully
        // transparent, so both 250 ms animations run from hidden to shown.
        this.gridView?.translationY = gridHeight.toFloat()
        this.bgView?.alpha =0f

       fadeAnimation(this.bgView, 0f, 1f, 250, null)

        translateAnimation(this.gridView!!, 0f, 0f, this.gridView!!.translationY, 0f, 250, { })

    }

    fun close() {
        fadeAnimation(this.bgView, 1f, 0f, 250, null)

        translateAnimation(this.gridView,0f,0f, 0f, gridHeight.toFloat(), 250, {
            this@ChooseBookView.gridView?.translationY = gridHeight.toFloat()
            val parent = this@ChooseBookView.parent  as ViewGroup?
            parent?.removeView(this@ChooseBookView)
        })

        // This runs at once, before the slide-out ends, so isShowing is still true when the
        // callback is invoked.
        onChooseBook?.invoke(this.adapter?.selectedBook)
    }

    fun isShowing(): Boolean {
        return this.parent != null
    }

    fun notifyDataSetChanged() {
        this.adapter?.list = reloadBookListData()
        this.adapter?.notifyDataSetChanged()
    }


}

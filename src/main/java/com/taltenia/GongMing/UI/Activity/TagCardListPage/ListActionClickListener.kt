/*
 * Handles taps on the list page's action sheet by matching each item's tag against the fragment's
 * ACTag_ constants. Depending on the tag, it toggles the self-created-only filter, opens the book
 * editor or viewer, deletes the current book, or switches the list layout. Every branch works
 * through the fragment and its dataSource, and items with unmatched tags are ignored.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import android.graphics.Color
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookDataSource
import com.taltenia.GongMing.UI.Activity.NewBook.NewBookMode
import com.taltenia.GongMing.UI.Component.YYActionSheet
import com.taltenia.GongMing.UI.Component.YYActionSheetItem
import com.taltenia.GongMing.UI.Component.YYAlertView
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import bramenix.kyle.library_third.context.ContextUtils

class ListActionClickListener(fragment: TagTextCardListFragment) : (YYActionSheetItem) -> Unit {
    private val fragment: TagTextCardListFragment = fragment
    override fun invoke(item: YYActionSheetItem) {
        when (item.tag) {
            // Flipping the filter reloads the list at once. The explanatory alert appears only
            // until the stored flag is written, so it shows on the first toggle only.
            fragment.ACTag_JustOrigin -> {
                fragment.dataSource.isJustOrigin = !fragment.dataSource.isJustOrigin
                fragment.forceRefresh()

                if (!SPUtils.getInstance(ContextUtils.getAppContext()).getBoolean("HSH_ListJustOrigin1", false)) {
                    YYAlertView(UIUtils.getContext()).showInView(UIUtils.getGlobalWindow(fragment.rootView), null, "选择「仅看自创卡片」时，列表将隐藏用户收藏的卡片，只显示用户创建的卡片。", "知道了", null)
                    SPUtils.getInstance(ContextUtils.getAppContext()).putBoolean("HSH_ListJustOrigin1", true)
                }
            }

            // Editing reuses the new-book screen, given the current book in NEWOREDIT mode.
            fragment.ACTag_EditBook -> {
                val source = NewBookDataSource()
                source.book = fragment.dataSource.book
                source.mode = NewBookMode.NEWOREDIT
                fragment.openBookViewWithDataSource(source)
            }

            fragment.ACTag_DeleteBook -> {
                // Books with cardcnt zero or below are deleted without asking. The !! requires
                // dataSource.book to be set, otherwise this line throws.
                if (fragment.dataSource.book!!.cardcnt <= 0) {
                    fragment.doDeleteCurrentBook()
                } else {
                    val itemAction = YYActionSheetItem()
                    itemAction.setTitle("确认删除(文集内所有卡片也将被删除)")
                    itemAction.setTextColor(Color.RED)
                    // Tag 100 marks the confirm item for the handler below, so tapping the hint
                    // title deletes nothing.
                    itemAction.tag = 100

                    val itemTitle = YYActionSheetItem()
                    itemTitle.setTitle("您正在删除文集「" + fragment.dataSource?.book?.bookname + "」，该文集内所有卡片将被删除并且不可恢复，请谨慎操作。")
                    itemTitle.setHint(true)

                    YYActionSheet(UIUtils.getContext(), java.util.ArrayList(listOf(itemTitle, itemAction))).apply {
                        setOnClickActionSheetItem {
                            if (it.tag == 100) {
                                //确认删除
                                fragment.doDeleteCurrentBook()
                            }
                        }
                        showInView(UIUtils.getGlobalWindow(fragment.rootView))
                    }
                }

            }
            fragment.ACTag_ViewBook -> fragment.openCurrentBookView()
            fragment.ACTag_ListStyle -> {
                // The style alternates: horizontal becomes vertical, and any other value becomes
                // horizontal.
                val postionStyle = if (fragment.dataSource.listStyle == getTagListStyle_Horizontal()) {
                    getTagListStyle_Vertical()

                } else {
                    getTagListStyle_Horizontal()
                }
                fragment.dataSource.listStyle = postionStyle
                // The data source and the adapter each keep the style, so both are set before
                // re-layout and redraw.
                fragment.cardListAdapter?.listStyle = postionStyle
                fragment.updateListLayout()

                fragment.notifyDataChanged(0)
            }
        }
    }
}

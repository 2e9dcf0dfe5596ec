/*
 * Handles a successful delete-book response, ignoring the body. The book is removed from
 * AccountManager, and an asyncUI block then announces the deletion, stops the loading dots, leaves
 * the page and shows a toast. The book's cards are then cleared in MyTextCardManager.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.MyTextCardManager
import com.taltenia.GongMing.Beans.NewOrEditBookEvent
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus

class DoDeleteCurrentBookCallback(
    private val outer: DeleteBookRequest,
) : (ResponseBody?) -> Unit {
    override fun invoke(body: ResponseBody?) {
        AccountManager.getSharedInstance()
            .deleteBook(outer.fragment.dataSource?.book)
        asyncUI {
            // Posting the deleted book in a NewOrEditBookEvent lets EventBus subscribers react to
            // it.
            EventBus.getDefault().post(
                NewOrEditBookEvent(
                    outer.fragment.dataSource?.book!!
                )
            )
            outer.fragment.showDotloading(false)
            outer.fragment.activity?.onBackPressed()
            YYToast.makeText(UIUtils.getContext(), "已删除文集", 1000).show()
        }
        // Card cleanup runs only while the data source still holds a book, keyed by its bookid.
        if (outer.fragment.dataSource?.book != null) {
            MyTextCardManager.onDeleteBook(outer.fragment.dataSource?.book?.bookid!!)
        }
    }
}

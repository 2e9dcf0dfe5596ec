/*
 * Moves a text card to the book the user picked. It builds cardid, frombook, tobook and origin
 * parameters and posts them to the transfer endpoint through asyncDispatch. On success it updates
 * AccountManager, then on the UI thread it either drops the card from the fragment's list or
 * refreshes the adapter, posts a DidTransTextCardEvent and shows a toast. On error it hides the
 * loading dots and shows the returned message.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.DidTransTextCardEvent
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import org.greenrobot.eventbus.EventBus

class TransferToBookSelected(
    private val handler: MoreActionSheetItemClick,
    private val textCard: BaseTextCard
) : (Book) -> Unit {
    override fun invoke(p1: Book) {
        // Picking no book id, or the card's editOldBook, does nothing, so the loading dots appear
        // only when a request follows.
        if (p1.bookid != null && p1.bookid != textCard.editOldBook?.bookid) {
            handler.fragment.showDotloading(true)
            // Starts from the book the page is showing; it is null when the data source has no
            // book.
            var fromBook = (handler.fragment.dataSource.book?.bookid)
            val toBook = p1.bookid
            val params: HashMap<String, String?> = HashMap()
            if (textCard.textcardid != null) {
                params["cardid"] = textCard.textcardid
            }

            val cBookId: String? = textCard.c_bookid

            // Fall back to the card's own book id, then to its origin book
            if (fromBook.isNullOrEmpty() && !cBookId.isNullOrEmpty()) {
                fromBook = cBookId
            } else if (fromBook.isNullOrEmpty() && textCard.isMyTextCard()) {
                fromBook = textCard?.originbook?.bookid
            }
            // When no source book was found, frombook is left out of the parameters entirely.
            if (fromBook != null) {
                params["frombook"] = fromBook
            }

            // For example, the user's own card with an empty c_bookid sends origin "1"; the same
            // flag later decides whether originbook is replaced locally.
            val isOrigin = textCard.isMyTextCard() && cBookId.isNullOrEmpty()
            params["tobook"] = toBook
            params["origin"] = if (isOrigin) "1" else "0"
            asyncDispatch {
                YYHttpRequestUtils.postRequestForRspBody(
                    YYHttpRequestUtils.url_TransTextCard, YYHttpRequestUtils.BASE_URL, params,
                    {
                        AccountManager.getSharedInstance()
                            .didTransTextCard(textCard, fromBook, toBook)
                        asyncUI {
                            handler.fragment.showDotloading(false)
                            // The card leaves the list only when the page shows a book and either
                            // a source book was known or the card has no topicid; otherwise the
                            // card stays in the list.
                            if (handler.fragment.dataSource!!.book != null && (!fromBook.isNullOrEmpty() ||
                                        textCard?.topicid.isNullOrEmpty())
                            ) {
                                handler.fragment.dataSource!!.textCardList?.remove(textCard)
                                // Removing the last card finishes the activity instead of showing
                                // an empty list.
                                if ((handler.fragment.dataSource!!.textCardList?.size ?: 0) <= 0) {
                                    handler.fragment.activity?.finish()
                                } else {
                                    handler.fragment.cardListAdapter?.notifyDataSetChanged()
                                }
                            } else {
                                if (isOrigin) {
                                    textCard.originbook = p1
                                }
                                handler.fragment.cardListAdapter?.notifyDataSetChanged()
                            }
                            // The event is posted in both branches, after the local list has been
                            // updated.
                            EventBus.getDefault()
                                .post(DidTransTextCardEvent(textCard))
                            YYToast.makeText(
                                UIUtils.getContext(),
                                "已转移至其他文集",
                                1000
                            ).show()
                        }
                    },
                    { _, errString ->
                        asyncUI {
                            // The error callback's first argument is ignored; only its message
                            // string is shown.
                            handler.fragment.showDotloading(false)
                            YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                        }
                    })
            }
        }
    }
}

/*
 * Handles the response of a fresh card search by replacing the fragment's card list with the
 * parsed first page. Parsing happens in the callback itself. Clearing, refilling, setting the
 * no-more state, updating the adapter and hiding the dot loader all run in one asyncUI block. A
 * parse error only hides the loader and shows a toast, leaving the old list in place.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils

/** Replaces the card list with the first page of a new card search. */
class SearchCardResponseHandler(private val request : SearchCardRequest) : Function1<ResponseBody?, Unit> {
    override fun invoke(body: ResponseBody?) {
        var cardList: TextCardList? = null
        try {
            cardList = GsonUtils.gsonInstance.fromJson(
                body?.string(),
                TextCardList::class.java
            )
        } catch (e: Exception) {
            asyncUI {
                request.fragment.showDotloading(false)
                YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
            }
            return
        }

        asyncUI {
            // The list is cleared even when cardList is null, so a null body leaves an empty
            // result and takes the no-more-data branch below.
            request.fragment.cardListDataSource?.textCardList!!.clear()
            cardList?.run {
                request.fragment.cardListDataSource?.textCardList!!.addAll(this.textcardlist)
                if (this.moreextra != null) {
                    request.fragment.cardListDataSource!!.moreextra = this.moreextra
                }
            }
            // A first page with fewer than 10 cards means there is nothing more to load
            if (request.fragment.cardListDataSource?.textCardList!!.size < 10) {
                request.fragment.onCardNoMoreData()
            } else {
                // A full page sets noMoreData back to false, because a previous short result may
                // have left it true on the same adapter.
                request.fragment.cardAdapter?.noMoreData = false
            }
            request.fragment.cardAdapter?.updateDataList(
                request.fragment.cardListDataSource!!.textCardList,
                0
            )
            request.fragment.showDotloading(false)
        }
    }
}

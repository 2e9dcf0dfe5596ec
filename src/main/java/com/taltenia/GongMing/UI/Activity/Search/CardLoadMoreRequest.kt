/*
 * Fetches the next page of card search results and appends it to the fragment's card list. invoke
 * sends a GET with the data source's load-more parameters. The success callback parses the body
 * into a TextCardList. Every outcome is applied inside asyncUI and ends in exactly one of
 * onCardLoadMoreFailed or onCardLoadMoreSuccess, with onCardNoMoreData added for a short or empty
 * page.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.gson.GsonUtils
import java.io.IOException

/** Requests the next page of search result cards and appends it to the card list. */
class CardLoadMoreRequest(private val fragment: YYSearchFragment_YanYan) : Function0<Unit> {
    override fun invoke() {
        // cardListDataSource and its loadMoreHttpParams must both be set before invoke runs, or
        // the !! throws before any request is sent.
        YYHttpRequestUtils.getRequestForRspBody(
            fragment.searchCardUrl(),
            YYHttpRequestUtils.BASE_URL,
            fragment.cardListDataSource?.loadMoreHttpParams!!,
            {
                var cardList: TextCardList? = null
                try {
                    cardList = GsonUtils.gsonInstance.fromJson(
                        it?.string(),
                        TextCardList::class.java
                    )
                } catch (e: Exception) {
                    // A body that does not parse as TextCardList reports failure and returns
                    // without touching the list or the adapter.
                    asyncUI {
                        YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                        fragment.onCardLoadMoreFailed()
                    }
                    return@getRequestForRspBody
                }
                // This is read before the new cards are added, so it marks the old last position.
                // For example, 21 items gives startIndex 20; if itemCount then becomes 31, the
                // refreshed range is 11 items starting at 20.
                val startIndex = fragment.cardAdapter!!.itemCount - 1
                asyncUI {
                    fragment.onCardLoadMoreSuccess()
                    cardList?.run {
                        fragment.cardListDataSource?.textCardList!!.addAll(
                            this.textcardlist
                        )
                        if (this.moreextra != null) {
                            fragment.cardListDataSource!!.moreextra = this.moreextra
                        }
                    }
                    // A page with fewer than 10 cards is the last one
                    if (null != cardList) {
                        if (cardList!!.textcardlist.size < 10) {
                            fragment.onCardNoMoreData()
                        }
                    } else {
                        // Gson returns null for a null body, so a missing body also ends paging.
                        fragment.onCardNoMoreData()
                    }
                    fragment.cardAdapter?.run {
                        this.notifyItemRangeChanged(
                            startIndex,
                            fragment.cardAdapter!!.itemCount - startIndex
                        )
                    }
                }
            }) { e: IOException?, errString: String ->
            asyncUI {
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                fragment.onCardLoadMoreFailed()
            }
        }
    }
}

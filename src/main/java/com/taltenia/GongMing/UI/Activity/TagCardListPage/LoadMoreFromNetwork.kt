/*
 * Fetches the next page of cards from the data source's httpURL with its loadMoreHttpParams and
 * parses the body with Gson as a TextCardList. It keeps any moreextra in the data source and
 * appends the cards to the fragment's list. A parse exception or a request error ends in
 * onLoadMoreFailed plus a toast, and an empty page ends in onNoMoreData. Cards for the user's own
 * list are also handed to MyTextCardManager.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.MyTextCardManager
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.gson.GsonUtils

class LoadMoreFromNetwork(
    private val fragment: TagTextCardListFragment
) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.getRequestForRspBody(
            fragment.dataSource.httpURL,
            YYHttpRequestUtils.BASE_URL,
            fragment.dataSource.loadMoreHttpParams,
            { body ->
                val cardList: TextCardList = try {
                    GsonUtils.gsonInstance.fromJson(
                        body?.string(),
                        TextCardList::class.java
                    )
                } catch (e: Exception) {
                    asyncUI {
                        YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                        fragment.onLoadMoreFailed()
                    }
                    return@getRequestForRspBody
                }
                // moreextra is only overwritten when the response carries one, so a missing value
                // keeps the previous one.
                if (cardList.moreextra != null) {
                    fragment.dataSource.moreextra = cardList.moreextra!!
                }

                if (cardList.textcardlist.size > 0) {
                    // The list is appended and the adapter notified inside the same asyncUI block,
                    // so the size used below already includes the new cards.
                    asyncUI {
                        fragment.dataSource.textCardList.addAll(cardList.textcardlist)

                        if (fragment.dataSource.isMyCardList) {
                            MyTextCardManager.onRefreshMyCard(
                                cardList.textcardlist
                            )
                        }
                        // The start index is the old size: 40 cards after adding 10 gives 40 - 10
                        // = 30.
                        fragment.notifyDataChanged(
                            fragment.dataSource.textCardList.size - cardList.textcardlist.size
                        )
                        fragment.onLoadMoreSuccess()
                    }
                } else {
                    asyncUI {
                        fragment.onNoMoreData()
                    }
                }
            },
            { _, errString ->
                asyncUI {
                    fragment.onLoadMoreFailed()
                    YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                }
            }
        )
    }
}

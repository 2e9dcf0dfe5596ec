/*
 * Fetches search cards from the fragment's card URL with the data source's refresh parameters and
 * parses the body into a TextCardList. On the UI thread it replaces the card list, sets the
 * no-more-data state and refreshes the adapter; a parse failure or request error only hides the
 * dot loading and shows a toast.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.gson.GsonUtils

internal class SearchCardAction(
        val fragment: YYSearchFragment
) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.getRequestForRspBody(
                fragment.searchCardUrl(),
                YYHttpRequestUtils.BASE_URL,
                fragment.cardListDataSource.refreshHttpParams,
                { body ->
                    val cardList =
                            try {
                                // A null body yields a null string, which Gson turns into a null
                                // result, so cardList can be null and is checked below.
                                GsonUtils.getGsonInstance()
                                        .fromJson(
                                                body?.string(),
                                                TextCardList::class.java
                                        )
                            } catch (e: Exception) {
                                asyncUI {
                                    fragment.showDotloading(false)
                                    YYToast.makeText(
                                            UIUtils.getContext(),
                                            "Sorry, 请重试",
                                            1000
                                    )
                                            .show()
                                }
                                // Leaves only the success lambda, so the card list is left
                                // unchanged when parsing throws.
                                return@getRequestForRspBody
                            }
                    asyncUI {
                        // The list is cleared even when cardList is null, leaving it empty for the
                        // size check below.
                        fragment.cardListDataSource?.textCardList!!.clear()
                        if (null != cardList) {
                            fragment.cardListDataSource?.textCardList!!.addAll(cardList.textcardlist)
                            if (cardList.moreextra != null) {
                                fragment.cardListDataSource!!.moreextra = cardList.moreextra
                            }
                        }
                        // Example: with atLeaseCardCount 3, three cards call onCardNoMoreData,
                        // while four reset noMoreData on both the data source and the adapter.
                        if (fragment.cardListDataSource?.textCardList!!.size <=
                                fragment.atLeaseCardCount
                        ) {
                            fragment.onCardNoMoreData()
                        } else {
                            fragment.cardListDataSource.noMoreData = false
                            fragment.cardAdapter?.noMoreData = false
                        }
                        // Runs after both branches, so the adapter always receives the data
                        // source's current list.
                        fragment.cardAdapter?.updateDataList(fragment.cardListDataSource.textCardList, 0)
                        fragment.showDotloading(false)
                    }
                },
                { e, errString ->
                    //防止子线程中直接UI操作的方法
                    asyncUI {
                        YYToast.makeText(
                                UIUtils.getContext(),
                                errString,
                                1000
                        ).show()
                        fragment.showDotloading(false)
                    }
                })
    }

}

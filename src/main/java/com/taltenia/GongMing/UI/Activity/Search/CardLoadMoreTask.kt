/*
 * Fetches the next page of search cards for YYSearchFragment when invoked as a function, parses
 * the response body into TextCardList and reports back to the fragment inside asyncUI blocks. A
 * parsed page is appended to cardListDataSource and the adapter is told about the new range. A
 * parse or request failure shows a toast and calls onCardLoadMoreFailed.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.gson.GsonUtils

internal class CardLoadMoreTask(private val fragment: YYSearchFragment): () -> Unit{
    override fun invoke() {
        // loadMoreHttpParams is force-unwrapped, so cardListDataSource and its params must be set
        // before this task is invoked.
        YYHttpRequestUtils.getRequestForRspBody(fragment.searchCardUrl(), YYHttpRequestUtils.BASE_URL,
                fragment.cardListDataSource?.loadMoreHttpParams!!, { response->
            var textCardList : TextCardList? = null

            try {
                textCardList = GsonUtils.gsonInstance.fromJson(response?.string(), TextCardList::class.java)
            } catch (e: Exception) {
                asyncUI {
                    YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试",1000).show()
                    fragment.onCardLoadMoreFailed()
                }
                // Returning here skips the success path, so nothing is appended when the body
                // fails to parse.
                return@getRequestForRspBody
            }

            // Captured before the new cards are appended, so the notified range starts at the last
            // old item; for example, 11 items gives oldCount 10.
            val oldCount = fragment.cardAdapter!!.getItemCount() -1
            asyncUI {
                fragment.onCardLoadMoreSuccess()

                //refresh cardListDataSource
                if (textCardList != null){
                    fragment.cardListDataSource?.textCardList!!.addAll(textCardList.textcardlist)
                    if (textCardList.moreextra != null){
                        fragment.cardListDataSource?.moreextra = textCardList.moreextra
                    }
                }

                //handle no more data logic
                if (textCardList == null){
                    fragment.onCardNoMoreData()
                }else if(textCardList.textcardlist.size <= fragment.atLeaseCardCount) {
                    fragment.onCardNoMoreData()
                }

                if (fragment.cardAdapter != null){
                    fragment.cardAdapter!!.notifyItemRangeChanged(oldCount, fragment.cardAdapter!!.getItemCount() - oldCount)
                }
            }
        }, { _, errString->
            asyncUI {
                YYToast.makeText(UIUtils.getContext(), errString,1000).show()
                fragment.onCardLoadMoreFailed()
            }
        })
    }
}

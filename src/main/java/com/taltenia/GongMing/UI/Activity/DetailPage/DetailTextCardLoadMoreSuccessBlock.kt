/*
 * Reports one of three outcomes to the fragment, each on the UI thread through asyncUI: failure
 * when parsing throws, success after appending a non-empty page, or no more data for an empty
 * page.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.FeedManager
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import okhttp3.ResponseBody
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * Handles a load-more response: parses the cards, then appends them and updates the fragment on
 * the UI thread.
 */
class DetailTextCardLoadMoreSuccessBlock(
    private val loadMore: LoadMoreTask
) : (ResponseBody?) -> Unit {
    override fun invoke(p1: ResponseBody?) {
        var textCardList: TextCardList? = null
        try {
            val respString = p1?.string()
            // A null body or empty text makes fromJson return null, and the cast to a non-null
            // TextCardList then throws, so that case also takes the failure path.
            textCardList = GsonUtils.gsonInstance.fromJson(respString, TextCardList::class.java) as TextCardList
        } catch (e: Exception) {
            asyncUI {
                YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                loadMore.fragment.onLoadMoreFailed()
            }
        }
        // After a failure textCardList is still null, so this check keeps a failed load from also
        // reporting success or no more data.
        if (textCardList != null) {
            if (textCardList.textcardlist.size > 0) {
                asyncUI {
                    if (loadMore.fragment.dataSource.isFeeds) {
                        FeedManager.appendFeedsList(textCardList.textcardlist)
                    } else {
                        loadMore.fragment.dataSource.textCardList.addAll(textCardList.textcardlist)
                    }
                    // The start index is read after appending: for example, 20 cards plus 5 new
                    // ones gives 25 - 5 = 20, the first new position.
                    loadMore.fragment.notifyDataChanged(
                        loadMore.fragment.dataSource.textCardList.size - textCardList.textcardlist.size
                    )
                    loadMore.fragment.onLoadMoreSuccess()
                }
            } else {
                // An empty page ends loading instead of counting as a success.
                asyncUI {
                    loadMore.fragment.onNoMoreData()
                }
            }
        }
    }

}

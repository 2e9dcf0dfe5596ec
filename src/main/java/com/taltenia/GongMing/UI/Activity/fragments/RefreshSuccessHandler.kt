/*
 * Parses a refresh response with Gson into a TextCardList, then on the UI thread replaces the
 * adapter's cards from index 0 and closes the refresh frame.
 */
package com.taltenia.GongMing.UI.Activity.fragments

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

import okhttp3.ResponseBody

import bramenix.kyle.library_third.gson.GsonUtils

internal class RefreshSuccessHandler(val task: RefreshTask) : Function1<ResponseBody?, Unit> {
    override fun invoke(response: ResponseBody?) {
        var cardList: TextCardList? = null;
        // Any parse failure, including a null body, shows a retry toast and ends the refresh
        // without changing the list.
        try {
            cardList = GsonUtils.getGsonInstance().fromJson(response?.string(),
                TextCardList::class.java) as TextCardList
        } catch (e: Exception) {
            asyncUI {
                YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                task.frame?.refreshComplete()
            }
            return
        }

        asyncUI {
            // A page of fewer than 5 cards, for example 3, calls onNoMoreData before the list is
            // replaced.
            if (cardList.textcardlist.size < 5) task.fragment.onNoMoreData()

            task.fragment.cardListAdapter?.updateDataList(cardList.textcardlist, 0)
            task.frame?.refreshComplete()
        }
    }
}

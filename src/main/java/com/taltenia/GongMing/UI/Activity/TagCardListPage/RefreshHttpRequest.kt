/*
 * Fetches the first page of cards for the fragment's httpURL and refreshHttpParams, replaces the
 * card list, and ends the pull-to-refresh. On success the body is parsed with Gson, and UI-thread
 * blocks update dataSource and then notify the list. On failure the error text is shown and a
 * retry view may appear. All changes to fragment state run inside asyncUI.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.BannerItem
import com.taltenia.GongMing.Beans.GotRefreshNewTopicInfo
import com.taltenia.GongMing.Beans.MyTextCardManager
import com.taltenia.GongMing.Beans.RequestTopicHasBeenDeleted
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import org.greenrobot.eventbus.EventBus
import bramenix.kyle.library_third.gson.GsonUtils

class RefreshHttpRequest(
        private val fragment: TagTextCardListFragment,
        private val frame: PtrFrameLayout?
) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.getRequestForRspBody(
                fragment.dataSource.httpURL,
                YYHttpRequestUtils.BASE_URL,
                fragment.dataSource.refreshHttpParams,
                { response ->
                    fragment.isOfflineMode = false
                    // If parsing fails, a toast is shown, the refresh ends, and the callback
                    // returns early, leaving the list state untouched.
                    val result: TextCardList?
                    try {
                        result = GsonUtils.gsonInstance.fromJson(response?.string(), TextCardList::class.java)
                    } catch (e: Exception) {
                        asyncUI {
                            YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
                            frame?.refreshComplete()
                        }
                        return@getRequestForRspBody
                    }

                    if (result != null) asyncUI {
                        fragment.dataSource.textCardList.clear()
                        fragment.dataSource.textCardList.addAll(result.textcardlist)

                        // The paging extras are replaced only when the server sends them, whereas
                        // the banner list is reset to empty when absent.
                        if (result.refreshextra != null) {
                            fragment.dataSource.refreshextra = result.refreshextra
                        }
                        if (result.moreextra != null) {
                            fragment.dataSource.moreextra = result.moreextra
                        }
                        fragment.dataSource.bannerList = result.banner ?: ArrayList<BannerItem>()


                        if (fragment.dataSource.isMyCardList) {
                            MyTextCardManager.onRefreshMyCard(result.textcardlist)
                        }
                    }

                    // This block is queued after the one above, so notifyDataChanged sees the new
                    // list. It also runs when result is null.
                    asyncUI {
                        if (result != null && result.topic != null) {
                            //If returned data contained a topic, broadcast the refreshed topic.
                            EventBus.getDefault().post(GotRefreshNewTopicInfo(result.topic!!))
                        }

                        // Fewer than 5 cards, for example 3, is treated as the last page, so
                        // further loading stops.
                        if (result == null || result.textcardlist.size < 5) {
                            fragment.onNoMoreData()
                        }

                        fragment.showRetryView(false)
                        fragment.notifyDataChanged(0)
                        frame?.refreshComplete()
                        fragment.hasRefreshed = true
                    }
                },
                { e, errString ->
                    asyncUI {
                        // The return code is read from the exception message. Only a message that
                        // parses to 10, with a topicCard set, posts the event.
                        if (e != null && null != e.message && e.message?.toIntOrNull() == 10 && fragment.dataSource.topicCard != null) {
                            //ret==10 means this topic has been deleted.
                            EventBus.getDefault().post(RequestTopicHasBeenDeleted(fragment.dataSource.topicCard!!))
                        }
                        YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                        frame?.refreshComplete()
                        // The retry view appears only for the user's own list when it is still
                        // empty; otherwise the old cards stay visible.
                        if (fragment.dataSource.isMyCardList && fragment.dataSource.textCardList.size <= 0) {
                            fragment.showRetryView(true)
                        }
                    }
                })
    }
}

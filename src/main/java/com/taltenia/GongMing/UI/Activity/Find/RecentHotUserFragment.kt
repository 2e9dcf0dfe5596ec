/*
 * A tag-filtered card list shown through the notice page's list machinery. Refresh and load-more
 * share one request path that differs only in the i offset and in how the result is merged.
 * Parsing happens off the UI thread, and all list changes and indicator updates run inside
 * asyncUI. Every failure path ends whichever indicator the request started, either the
 * pull-to-refresh or the load-more footer.
 */
package com.taltenia.GongMing.UI.Activity.Find

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.TextCardList
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeFragment
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * 最近获关注的作者：按标签（userType 即标签 id）请求卡片列表，每一行是一位作者和他的一张卡片。
 * 第一页少于 5 张或加载更多返回空页即没有更多；加载更多按已有条数翻页。
 */
class RecentHotUserFragment : NoticeFragment() {

    /**
     * The tag id sent as category. It stays 0 until setUserType is called.
     */
    private var userType: Int = 0

    fun setUserType(type: Int) {
        userType = type
    }

    private fun requestParams(): HashMap<String, String> {
        // The category is sent as a float string; for example, 3 becomes "3.0".
        return hashMapOf("category" to userType.toFloat().toString())
    }

    override fun onRefresh() {
        requestCards(requestParams(), true)
    }

    override fun onLoadMore() {
        val params = requestParams()
        // The offset is the number of cards already shown. With 20 cards loaded, i is "20"; with
        // no data source, it is "0".
        params["i"] = (dataSource?.cardList?.size ?: 0).toString()
        requestCards(params, false)
    }

    private fun requestCards(params: HashMap<String, String>, isRefresh: Boolean) {
        YYHttpRequestUtils.getRequestForRspBody(YYHttpRequestUtils.url_GetAllTextCard, YYHttpRequestUtils.BASE_URL, params, { body ->
            val result: TextCardList? = try {
                GsonUtils.getGsonInstance().fromJson(body?.string(), TextCardList::class.java)
            } catch (e: Exception) {
                // A parse failure becomes null and is reported like a server error on the UI
                // thread.
                null
            }
            asyncUI {
                if (result == null) {
                    YYToast.makeText(UIUtils.getContext(), YYHttpRequestUtils.SERVER_ERR_STRING, 1000).show()
                    if (isRefresh) ptrFrameLayout?.refreshComplete() else onLoadMoreFailed()
                    return@asyncUI
                }
                // A null card list is treated as an empty page.
                val cards: ArrayList<BaseTextCard> = result.textcardlist ?: ArrayList()
                if (isRefresh) {
                    // A refresh clears the old cards and re-enables loading before the new page is
                    // added.
                    dataSource?.cardList?.clear()
                    adapter?.noMoreData = false
                }
                dataSource?.cardList?.addAll(cards)
                if (isRefresh) {
                    ptrFrameLayout?.refreshComplete()
                    // A first page under 5 cards ends paging; for example, 3 cards mark no more
                    // data.
                    if (cards.size < 5) onNoMoreData()
                } else {
                    onLoadMoreSuccess()
                    // During load-more, only an empty page ends paging.
                    if (cards.size <= 0) onNoMoreData()
                }
                adapter?.notifyDataSetChanged()
            }
        }, { _, errString ->
            asyncUI {
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                if (isRefresh) ptrFrameLayout?.refreshComplete() else onLoadMoreFailed()
            }
        })
    }
}

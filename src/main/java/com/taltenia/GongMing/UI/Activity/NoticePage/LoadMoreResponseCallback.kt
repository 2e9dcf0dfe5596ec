/*
 * Handles a load-more response. It parses the body into a NoticeList and appends the notices to
 * NoticeManager's comment list or full list, chosen by listType. Then, through asyncUI, it clears
 * the loading flag, ends paging when the page is short, and redraws only the new rows.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.NoticeList
import com.taltenia.GongMing.Beans.NoticeManager
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

import okhttp3.ResponseBody

import bramenix.kyle.library_third.gson.GsonUtils

class LoadMoreResponseCallback(private val fragment: NoticeFragment) :
    Function1<ResponseBody?, Unit>
{
    override operator fun invoke(body: ResponseBody?): Unit
    {
        var nl : NoticeList? = null

        try {
            nl = GsonUtils.getGsonInstance().fromJson(body?.string(), NoticeList::class.java)
        }
        catch (e: Exception)
        {
            // A parse failure appends nothing and ends the load as failed, so a later scroll can
            // try again.
            asyncUI{
                YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000)?.show()
                fragment.onLoadMoreFailed()
            }
            return
        }

        // Captured before appending. With 21 items otlsize is 20, and after 5 more are added the
        // range is 20 with a count of 6.
        val otlsize = fragment.adapter!!.itemCount - 1

        if(nl != null)
        {
            if(fragment.dataSource?.listType == NoticeListType.JustNotice)
                NoticeManager.appendCommentNoticeList(nl.noticelist)
            else
                NoticeManager.appendNoticeList(nl.noticelist)
        }

        asyncUI{

            fragment.onLoadMoreSuccess()

            // A page of fewer than 5 notices, or a body that parsed to null, ends paging.
            if(nl != null)
            {
                if(nl!!.noticelist.size < 5)
                    fragment.onNoMoreData()
            }
            else
            {
                fragment.onNoMoreData()
            }

            fragment.adapter?.notifyItemRangeChanged(otlsize, fragment.adapter!!.itemCount - otlsize)
        }
    }
}

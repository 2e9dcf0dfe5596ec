/*
 * Handles a refresh response by parsing the body into a NoticeList. It inserts the notices into
 * NoticeManager's comment list or full list by listType, and turns paging off when the stored list
 * holds fewer than 20. Then, through asyncUI, it closes the header, redraws if notices arrived,
 * sets the empty hint and clears the push red dot.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import android.view.View

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.NoticeList
import com.taltenia.GongMing.Beans.NoticeManager
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.push.YYPushHandler

import okhttp3.ResponseBody

import bramenix.kyle.library_third.gson.GsonUtils

class RefreshResponseCallback(private val fragment: NoticeFragment) :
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
            // On a parse error the stored lists are untouched; only the header is closed and a
            // retry toast is shown.
            asyncUI {
                YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000)?.show()
                fragment.ptrFrameLayout?.refreshComplete()
            }
            return
        }

        if(fragment.dataSource?.listType == NoticeListType.JustNotice)
        {
            if (nl != null) {
                NoticeManager.insertCommentNoticeList(nl.noticelist)
            }

            // Counted after the insert: 3 new notices on top of 5 stored gives 8, so paging stops.
            // Paging is never turned back on here.
            if(NoticeManager.getCommentNoticeList().size < 20)
                fragment.onNoMoreData()

        }
        else {
            if (nl != null) {
                NoticeManager.insertNoticeList(nl.noticelist)
            }

            if(NoticeManager.getNoticeList().size < 20)
                fragment.onNoMoreData()
        }

        asyncUI{
            fragment.ptrFrameLayout?.refreshComplete()

            if((nl?.noticelist?.size ?: 0) != 0)
                fragment.adapter?.notifyDataSetChanged()

            // The hint appears only for an empty full list; the comment-only list always hides it.
            if(fragment.dataSource?.listType == NoticeListType.Notice && fragment.dataSource?.noticeList?.size == 0)
            {
                fragment.hintTextView?.visibility = View.VISIBLE
            }
            else {
                fragment.hintTextView?.visibility = View.GONE
            }

            YYPushHandler.clearRedDot()
        }
    }
}

/*
 * Holds a notice page's display flags, the user, and three item lists; listType decides which list
 * is current.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.Beans.Notice
import com.taltenia.GongMing.Beans.User

class NoticeFragmentDataSource {
    var listType = NoticeListType.Notice
    var title : String? = null
    var hideTitleView = false
    var autoRefresh = false
    var enableFragmentBackGesture = false

    var user :User? = null

    var noticeList = ArrayList<Notice>()
    var cardList = ArrayList<BaseTextCard>()
    var commentList = ArrayList<Comment>()

    /**
     * Notice and JustNotice give noticeList, and HotUser gives cardList. MyLike, JustMyLike and
     * JustMyComment all give commentList.
     */
    fun curDataList(): ArrayList<*> {
        return if (listType == NoticeListType.Notice || listType == NoticeListType.JustNotice) {
            noticeList
        } else if (listType == NoticeListType.HotUser){
            cardList
        } else {
            commentList
        }
    }
}

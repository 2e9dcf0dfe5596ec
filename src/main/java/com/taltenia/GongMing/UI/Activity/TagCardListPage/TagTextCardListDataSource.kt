/*
 * Holds the query state and loaded cards for one card list, and turns that state into a request
 * URL, request parameters and a page title. The caller sets a selector, such as a user, book,
 * topic card, search word, cross-time flag or tag. The URL, parameter and title getters each
 * choose a branch by checking those selectors in a fixed priority order. Every getter recomputes
 * from the current fields on each access, so changing a selector changes the next request.
 * Load-more parameters extend the refresh parameters with a cursor taken from the last card in
 * textCardList.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BannerItem
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Book
import com.taltenia.GongMing.Beans.FeedManager
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Beans.YanTag
import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import java.util.Date

class TagTextCardListDataSource {
    var isLoadingMore: Boolean = false
    var noMoreData: Boolean = false
    var isFeeds:Boolean = false
    var crossDate:Date? = null
    var isCross = false
    var setBgLightColor = false
    var isDetailPreview = false
    var searchWord: String? = null//搜索关键词
    var topicCard: BaseTextCard? = null//话题卡片
    var isInMyBook = false//是否是我的书里的卡片查询
    var showRandomButton: Boolean = false//是否显示随机按钮
    var book: Book? = null//书籍
    var user: User? = null//用户
    var isJustOrigin = false//是否只有原创
    var isShowingTagScrollView: Boolean = false//是否显示标签滚动
    var hideTitleView: Boolean = false//是否隐藏导航条（顶部）
    var isAuthorCardList: Boolean = false

    var refreshextra: String? = null//卡片刷新标示
    var moreextra: String? = null//卡片加载更多标示

    var yanTag: YanTag? = null
        set(value) {
            field = value
            // A tag with a null or empty refreshextra leaves the previously set refreshextra
            // untouched rather than clearing it.
            if (!value?.refreshextra.isNullOrEmpty()){
                this.refreshextra = value?.refreshextra
            }
        }//标签

    var defaultTopPadding: Float = 0f//默认的顶部间隙
    var textCardList: ArrayList<BaseTextCard> = ArrayList()//卡片数组
    var bannerList: ArrayList<BannerItem> = ArrayList()//横幅数组
    var autoRefresh: Boolean = false //自动加载
    var curIndex: Int = -1
    /**
     * Checks selectors in priority order: isFeeds, user, book, topicCard, original tag, all-cards
     * tag, non-blank searchWord, isCross, then any tag; for example, a source with both a user and
     * a searchWord requests the user URL. Public tags, other tag types and the no-selector case
     * all fall back to url_GetAllTextCard.
     */
    val httpURL: String
    get() {
        if (this.isFeeds){
            return YYHttpRequestUtils.url_GetFeeds
        }

        if (this.user != null){
            return YYHttpRequestUtils.url_GetTextCardByUser
        }

        if (this.book != null) {
            return YYHttpRequestUtils.url_GetTextCardInBook
        }

        if (this.topicCard != null) {
            return YYHttpRequestUtils.url_GetCardInTopic
        }


        if (this.yanTag?.isOriginTag() == true){
            return YYHttpRequestUtils.url_GetOriginalTextCard
        }

        if (this.yanTag?.isGetAllCardTag() == true){
            return YYHttpRequestUtils.url_GetAllTextCard
        }

        if (!this.searchWord.isNullOrBlank()){
            // isVipCardSearch only matters when searchWord is non-blank.
            if (this.isVipCardSearch){
                return YYHttpRequestUtils.url_SearchMyCard
            }
            return YYHttpRequestUtils.url_Search
        }

        if (this.isCross){
            return YYHttpRequestUtils.url_crossTime

        }

        if (this.yanTag != null){

            if (this.yanTag?.tagtype == YanTag.TagType_Public){
                return YYHttpRequestUtils.url_GetAllTextCard

            } else if (this.yanTag?.tagtype == YanTag.TagType_Commercial) {
                return YYHttpRequestUtils.url_GetCommercialTagTextCard
            }
            return YYHttpRequestUtils.url_GetAllTextCard
        }

        return YYHttpRequestUtils.url_GetAllTextCard
    }


    /**
     * Defaults to the horizontal style code from the file-level getters.
     */
    var listStyle: Int = getTagListStyle_Horizontal()  //显示样式, 默认是横向

    var isVipCardSearch: Boolean = false//是否是搜索我的卡片

    var isTodayCard = false

    var enableFragmentBackGesture: Boolean = false

    /**
     * Because it compares against httpURL, a user or book is ignored when isFeeds is set, and a
     * book is ignored when a user is also set.
     */
    val isMyCardList: Boolean
    get() {
        // 请求的是用户的卡片
        if (this.httpURL == YYHttpRequestUtils.url_GetTextCardByUser) {
            // 用户是自己
            if (this.user != null && this.user!!.uid != null && this.user!!.uid == AccountManager.getSharedInstance().user.uid) {
                return true
            }
        }

        // 请求的是书籍里的卡片
        if (this.httpURL == YYHttpRequestUtils.url_GetTextCardInBook) {
            // 用户是自己
            if (this.book != null && this.book!!.isMyBook()) {
                return true
            }
        }

        return false
    }

    /**
     * A new map is built on each access. Its selector order differs from httpURL: book comes
     * before user, and topicCard comes after searchWord, so the same mix of selectors can pick
     * different branches here.
     */
    val refreshHttpParams: HashMap<String, String>
    get() {
        val refreshParams = HashMap<String, String>()

        if (this.book?.bookid != null){

            refreshParams["bookid"] = this.book?.bookid?:""

        } else if (this.user != null && this.user?.uid != null) {

            refreshParams["uid"] = this.user?.uid ?: ""

        } else if (this.yanTag != null && (this.yanTag?.isOriginTag() == true || this.yanTag?.isGetAllCardTag() == true)) {
            // 原创和所有标签不带额外参数
        } else if (this.searchWord?.isNotBlank() == true) {

            refreshParams["c"] = this.searchWord?:""

        } else if (this.topicCard != null) {
            // 话题卡片

            refreshParams["cardid"] = this.topicCard?.textcardid!!
        } else if (this.isCross){

            if (this.crossDate != null) {
                refreshParams["datetime"] = DateTimeUtils.stringFromDate(this.crossDate!!)
            }
            refreshParams["cross"] = "1"
        } else {

            // Reached when no other selector matches; the tag id goes under commercialtag for
            // commercial tags and under category otherwise.
            val isGetCommercialChannel = (this.yanTag?.tagtype == YanTag.TagType_Commercial)
            if (!isGetCommercialChannel){
                refreshParams["category"] = this.yanTag?.tagid.toString()
            }else{
                refreshParams["commercialtag"] = this.yanTag?.tagid.toString()
            }
        }

        if (this.isJustOrigin){
            refreshParams["jo"] = "1"
        }

        if (this.refreshextra != null && this.refreshextra!!.isNotEmpty()){
            refreshParams["refreshextra"] = this.refreshextra!!
        }

        return refreshParams
    }

    val loadMoreHttpParams: HashMap<String, String>
    get() {
        // Starts from freshly built refresh parameters, so entries added here never alter a later
        // refresh request.
        val loadParams: HashMap<String,String> = this.refreshHttpParams

        var cardid: String? = null
        var dateString: String? = null

        // The cursor comes from the last loaded card: a non-empty feedid wins over textcardid, and
        // a set cibdatetime becomes the date cursor. With an empty list both stay null, and the
        // cursor-based branches add nothing.
        if (this.textCardList.isNotEmpty()) {
            var lastItem: BaseTextCard = this.textCardList.last()
            if (lastItem.feedid != null && lastItem.feedid!!.isNotEmpty()){
                cardid = lastItem.feedid
            } else {
                cardid = lastItem.textcardid
            }
            if (lastItem.cibdatetime != null) {
                dateString = DateTimeUtils.stringFromDate(lastItem.cibdatetime!!)
            }
        }
        if (this.isFeeds) {
            loadParams["ltid"] = FeedManager.feedsList.last().feedid!!
        }

        if (this.user != null) {
            if (dateString != null) {
                loadParams["datetime"] = dateString
            }
        } else if (this.book != null) {
            if (dateString != null) {
                loadParams["datetime"] = dateString
            }
        } else if (this.yanTag?.isOriginTag() == true) {

            if (cardid != null){
                loadParams["i"] = cardid
            }

        } else if (this.yanTag?.isGetAllCardTag() == true) {
            if (cardid != null){
                loadParams["i"] = cardid
            }

        } else if (this.searchWord?.isNotBlank() == true) {
            loadParams["c"] = this.searchWord!!
            // Search pages by offset instead of by card id: with 20 loaded cards, i is "20";
            // find-more-user tags below do the same.
            loadParams["i"] = this.textCardList.size.toString()

        } else if (this.topicCard != null) {

            // 话题卡片
            loadParams["cardid"] = this.topicCard?.textcardid!!

        } else if (this.yanTag != null) {
            if (this.yanTag?.isFindMoreUserTag() == true){
                // 查找更多用户
                loadParams["i"] = this.textCardList.size.toString()

            } else  {
                if (cardid != null) {
                    loadParams["i"] = cardid
                }
            }

        }

        if (this.isJustOrigin) {
            loadParams["jo"] = "1"
        }

        // moreextra is sent only on load-more, while refreshextra arrives through the copied
        // refresh parameters, so a load-more request can carry both.
        if (this.moreextra != null && this.moreextra!!.isNotEmpty()){
            loadParams["moreextra"] = this.moreextra!!
        }

        return loadParams
    }


    /**
     * Title branches go book, user, original tag, all-cards tag, cross-time, then the tag name in
     * corner brackets; a cross-time list shows the random label only when showRandomButton is set.
     */
    val title: String
    get() {
        if (this.book != null) {

            return "『" + this.book!!.bookname + "』"

        } else if (this.user != null) {

            return this.user!!.username.toString()

        } else if (this.yanTag?.isOriginTag() == true) {

            return "『原创』"

        } else if (this.yanTag?.isGetAllCardTag() == true) {

            return "『所有』"

        } else if (this.isCross){
            return if (showRandomButton){
                "随机穿越"
            } else {
                "穿越"
            }


        } else {
            return "『" + this.yanTag?.tagname + "』"

        }
    }
}

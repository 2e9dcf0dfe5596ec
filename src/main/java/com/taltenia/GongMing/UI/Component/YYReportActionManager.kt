/*
 * Builds one action sheet of six report reasons and sends the reason the user picks as a report
 * request. The request's fields depend on the target stored by the most recent reportCard,
 * reportUser or reportComment call. Each of those calls stores its target and reportType and then
 * shows the sheet. The click handler reads that state only when an item is tapped, so a later call
 * replaces an earlier target. doReport shows a thank-you toast right away, posts the request in
 * the background, shows the server's error text on the UI thread if the request fails, and logs an
 * analytics event.
 */
package com.taltenia.GongMing.UI.Component

import android.view.ViewGroup

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncDispatch
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.CMDManager
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import com.umeng.analytics.MobclickAgent
import bramenix.kyle.library_third.context.ContextUtils
import java.io.IOException

/**
 * des:  举报 actionSheet 管理器
 */

class YYReportActionManager {


    private var textCard: BaseTextCard? = null
    private var comment: Comment? = null
    private var user: User? = null
    /**
     * These codes are sent as the "type" field: card is 0, comment is 1, user is 2.
     */
    private var ReportType_Card = 0
    private val ReportType_Comment = 1
    private val ReportType_User = 2
    var actionSheet: YYActionSheet? = null
    var reportType = ReportType_Card

    init {
        // Each key is both the item's tag, which is sent as "reasontype", and its place in the
        // sheet.
        val rejectReason: HashMap<Int, String> = hashMapOf(
                0 to "劣质内容",
                1 to "垃圾广告",
                2 to "色情低俗",
                3 to "不友善/嘲讽谩骂",
                4 to "违法有害信息",
                5 to "内容侵权"
        )
        val sheetItems: ArrayList<YYActionSheetItem> = arrayListOf<YYActionSheetItem>()
        // Looking up keys 0 until the map size puts the items in key order 0 to 5. A HashMap gives
        // no fixed iteration order, so iterating it directly could shuffle them.
        for (i in 0 until rejectReason.size) {
            rejectReason[i]?.let {
                val item = YYActionSheetItem()
                item.tag = i
                item.title = it
                sheetItems.add(item)
            }
        }

        actionSheet = YYActionSheet(UIUtils.getContext(), sheetItems)
        // This runs later, when an item is tapped, and reads whatever reportType and targets are
        // stored at that moment.
        actionSheet?.setOnClickActionSheetItem {
            val reportReason = it.tag

            when (reportType) {
                ReportType_Card -> {
                    // A card report sends the card id together with the card creator's uid and
                    // username.
                    this@YYReportActionManager.doReport(this@YYReportActionManager.textCard?.textcardid,
                            this@YYReportActionManager.textCard?.creator?.uid,
                            this@YYReportActionManager.textCard?.creator?.username, null, null,
                            reportType = reportType, reportReason = reportReason)
                }
                ReportType_User -> {
                    // A user report has no card, comment id or comment text.
                    this@YYReportActionManager.doReport(null,
                            this@YYReportActionManager.user?.uid,
                            this@YYReportActionManager.user?.username, null, null,
                            reportType = reportType, reportReason = reportReason)
                }

                ReportType_Comment -> {
                    // A comment report sends the id of the card that holds the comment, the
                    // comment author's uid and username, and the comment's id and text.
                    this@YYReportActionManager.doReport(this@YYReportActionManager.textCard?.textcardid,
                            this@YYReportActionManager.comment?.creator?.uid,
                            this@YYReportActionManager.comment?.creator?.username, this.comment?.commentid, this.comment?.content,
                            reportType = reportType, reportReason = reportReason)
                }
            }
        }
    }

    private fun doReport(cardId: String?, userUid: String?,
                         username: String?, commentID: String?, commentContent: String?,
                         reportType: Int, reportReason: Int) {
        val params: HashMap<String, Any?> = hashMapOf(
                "cardid" to cardId,
                "userid" to userUid,
                "username" to username,
                "commentid" to commentID,
                "commentcontent" to commentContent,
                "type" to reportType,
                "reasontype" to reportReason
        )
        // The thanks toast is shown before the request is sent, whatever the outcome turns out to
        // be.
        YYToast.makeText(UIUtils.getContext(), "感谢反馈，${CMDManager.AppName()}会因此变得更好", 1000).show()

        // The request runs off the main thread, and nothing is done when it succeeds.
        asyncDispatch {
            YYHttpRequestUtils.postRequestForRspBody(url = YYHttpRequestUtils.url_ContentReport,
                    baseUrl = YYHttpRequestUtils.BASE_URL, params = params, successCallback = { responseBody ->

            }, failCallback = { e: IOException?, errString: String ->
                asyncUI {
                    // This is wrapped in asyncUI so the toast is posted on the UI thread.
                    YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                }
            })
        }
        // The analytics event is logged right after the request is dispatched, without waiting for
        // its result.
        MobclickAgent.onEvent(ContextUtils.appContext, "ReportAction", hashMapOf(
                "type" to reportType.toString(), "reasontype" to reportReason.toString()))
    }

    /**
     * All three entry points do nothing when showInView is null. Only this one shows the sheet in
     * the global window found from the given view; the other two show it in the given group
     * itself.
     */
    fun reportCard(textCard: BaseTextCard, showInView: ViewGroup?) {
        showInView?.let {
            reportType = ReportType_Card
            this.textCard = textCard

            actionSheet?.showInView(UIUtils.getGlobalWindow(it))
        }
    }

    fun reportUser(user: User, showInView: ViewGroup?) {
        showInView?.let {
            reportType = ReportType_User
            this.user = user;
            actionSheet?.showInView(it)
        }
    }

    /**
     * The containing card is stored along with the comment, because a comment report sends that
     * card's id.
     */
    fun reportComment(comment: Comment, inCard: BaseTextCard, showInView: ViewGroup?) {
        showInView?.let {
            reportType = ReportType_Comment
            this.comment = comment
            this.textCard = inCard
            actionSheet?.showInView(it)
        }
    }
}

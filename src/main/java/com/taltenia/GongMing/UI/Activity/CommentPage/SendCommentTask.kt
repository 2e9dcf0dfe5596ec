/*
 * Posts a new comment or a reply for the current card. On success it updates the page directly
 * instead of reloading. If the server sends back no usable comment, the task builds one locally
 * from the content, the current user, the receiver and the current time. The UI reset, the count
 * bumps, the adapter insertion and the NewCommentEvent broadcast all run inside asyncUI. On
 * failure, only the loading indicator is hidden and the error is shown.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.Comment
import com.taltenia.GongMing.Beans.NewCommentEvent
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import bramenix.kyle.library_third.gson.GsonUtils
import org.greenrobot.eventbus.EventBus
import java.util.Date

/**
 * 发表评论。content 为去掉“回复 X：”之后的内容，text 为输入框里的全部文字；
 * 两者不同（带着回复头）时才是回复，receiverid 为被回复的人。
 */
class SendCommentTask(private val fragment: CommentFragment, private val content: String?, private val text: CharSequence?) : () -> Unit {
    override fun invoke() {
        // A reply is detected by comparing the two texts. If text is the reply prefix plus "hi"
        // and content is "hi", they differ, so the comment goes to commentReceiver. If they are
        // equal, it is a plain comment and receiverid is null.
        val receiver = if (content != text?.toString()) fragment.commentReceiver else null
        val params = hashMapOf<String, Any?>(
                "cardid" to fragment.dataSource?.textCard?.textcardid,
                "content" to content,
                "receiverid" to receiver?.uid)
        YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_NewComment, YYHttpRequestUtils.BASE_URL, params, { body ->
            val fromServer: Comment? = try {
                GsonUtils.getGsonInstance().fromJson(body?.string(), Comment::class.java)
            } catch (e: Exception) {
                // An unparsable body is treated like a missing comment; the send still counts as
                // successful.
                null
            }
            // 服务端没有返回评论时，按本地内容补一条
            val comment = fromServer ?: Comment()
            // Only fields the server left empty are filled in locally.
            if (comment.content == null) comment.content = content
            if (comment.creator == null) comment.creator = AccountManager.getSharedInstance().user
            if (comment.receiver == null) comment.receiver = receiver
            if (comment.datetime == null) comment.datetime = Date()
            // type is set to 0 for every new comment, whatever the server returned.
            comment.type = 0
            asyncUI {
                fragment.showDotloading(false)
                fragment.commentInputView?.setText("")
                // Clearing the receiver makes the next message a plain comment unless a reply is
                // chosen again.
                fragment.commentReceiver = null
                fragment.closeKeyBoard()
                val textCard = fragment.dataSource?.textCard
                if (textCard != null) {
                    textCard.commentcnt += 1
                    textCard.replycnt += 1
                    // justCommentCount is incremented only when it is 0 or more; a negative value
                    // is left unchanged.
                    if (textCard.justCommentCount >= 0) {
                        textCard.justCommentCount += 1
                    }
                }
                fragment.adapter?.insertNewComment(comment)
                fragment.adapter?.notifyDataSetChanged()
                fragment.updateTitle()
                YYToast.makeText(UIUtils.getContext(), "已发表", 1000).show()
                // The event is posted after the local counts and list are updated.
                EventBus.getDefault().post(NewCommentEvent(comment))
            }
        }, { _, errString ->
            asyncUI {
                fragment.showDotloading(false)
                YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
            }
        })
    }
}

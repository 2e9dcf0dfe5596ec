/*
 * Deletes one card on the server with a POST request carrying its id, a collection flag and its
 * book id. On success it updates AccountManager, removes the card from the fragment's list, posts
 * a DidDeleteCardEvent and tells MyTextCardManager. Inside asyncUI it hides the loading dots,
 * shows a toast, and either leaves the page or refreshes the adapter. On failure it only hides the
 * dots and shows the error text.
 */
package com.taltenia.GongMing.UI.Activity.DetailPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.DidDeleteCardEvent
import com.taltenia.GongMing.Beans.MyTextCardManager
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.network.YYHttpRequestUtils
import org.greenrobot.eventbus.EventBus

/**
 * 删除当前卡片操作类
 *
 * @param fragment 详情页Fragment
 * @param textCard 待删除的卡片
 */
internal class DeleteCurrentCardRequest(
    private val fragment: DetailTextCardFragment,
    private val textCard: BaseTextCard
) : () -> Unit {

    override fun invoke() {
        // The "c" value is "1" when the card has a c_userid and "0" when it is null.
        val isCollection = if (textCard.c_userid != null) "1" else "0"
        // A null c_bookid is sent as an empty "b" value rather than left out.
        val bookid = textCard.c_bookid ?: ""

        YYHttpRequestUtils.postRequestForRspBody(
            YYHttpRequestUtils.url_DeleteCard,
            YYHttpRequestUtils.BASE_URL,
            hashMapOf("cardid" to textCard.textcardid, "c" to isCollection, "b" to bookid),
            { _ ->
                AccountManager.getSharedInstance().didDeleteTextCard(textCard)
                // The card is removed before the asyncUI block is queued, so the size check below
                // sees the list without it.
                fragment.dataSource.textCardList.remove(textCard)
                EventBus.getDefault().post(DidDeleteCardEvent(textCard))
                asyncUI {
                    fragment.showDotloading(false)
                    YYToast.makeText(UIUtils.getContext(), "已删除", 1000).show()
                    // If the last card was deleted, the page closes through onBackPressed. For
                    // example, with 3 cards, 2 remain and the adapter redraws the list.
                    if (fragment.dataSource.textCardList.size <= 0) {
                        fragment.activity?.onBackPressed()
                    } else {
                        fragment.cardListAdapter?.notifyDataSetChanged()
                    }
                }
                MyTextCardManager.onDeleteCard(textCard)
            },
            { _, errString ->
                asyncUI {
                    fragment.showDotloading(false)
                    YYToast.makeText(UIUtils.getContext(), errString, 1000).show()
                }
            })
    }
}

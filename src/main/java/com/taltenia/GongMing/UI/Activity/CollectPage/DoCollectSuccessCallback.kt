package com.taltenia.GongMing.UI.Activity.CollectPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Beans.CollectTextCardEvent
import com.taltenia.GongMing.Beans.MyTextCardManager
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

/**
 * Counts are changed in memory and saved to the database before any UI work. The history id is
 * taken from the book the card was collected into, after leaving the page.
 */
internal class DoCollectSuccessCallback(val task: DoCollectTask): (ResponseBody?) -> Unit {
    override fun invoke(body: ResponseBody?) {
        task.let {
            it.book.cardcnt += 1
            it.textCard.collectcnt += 1
            AccountManager.getSharedInstance().saveToDB()
            asyncUI {
                YYToast.makeText(UIUtils.getContext(), "已收藏", 1000).show()
                EventBus.getDefault().post(CollectTextCardEvent(it.textCard))

                it.collectFragment.activity?.onBackPressed()

                if (it.book.bookid != null) {
                    CollectFragment.historyCollectBookId = it.book.bookid
                }
            }
            MyTextCardManager.onCollectCard(it.textCard)
        }
    }
}

/*
 * Reloads up to 30 cards from the local database, for the current book or, when there is no book,
 * for the user. The result is applied to the fragment on the UI thread, and then the
 * pull-to-refresh indicator is ended.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.MyTextCardManager
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout

class RefreshFromLocalTask(
        private val fragment: TagTextCardListFragment,
        private val frame: PtrFrameLayout?
) : () -> Unit {
    override fun invoke() {
        // Both queries share this callback. A null or empty result leaves the old list in place
        // and only signals no more data.
        val function: (ArrayList<BaseTextCard>?) -> Unit = { result ->
            asyncUI {
                if (result != null && result.size > 0) {
                    fragment.dataSource.textCardList.clear()
                    fragment.dataSource.textCardList.addAll(result)
                } else {
                    fragment.onNoMoreData()
                }
                fragment.notifyDataChanged(0)
                frame?.refreshComplete()
            }
        }

        // With neither a book nor a user set, no query runs and the frame is not completed here.
        if (fragment.dataSource?.book != null) {
            MyTextCardManager.db_getMyTextCardFromLocalInBook(
                    fragment.dataSource?.book!!.bookid!!,
                    null,
                    30,
                    RefreshCompletionCallback(function)
            )
        } else if (fragment.dataSource.user != null) {
            MyTextCardManager.db_getMyTextCardFromLocal(
                    null,
                    30,
                    RefreshCompletionUnitCallback(function)
            )
        }
    }
}

/*
 * Loads the next batch of up to 30 cards from the local database. It passes the cibdatetime of the
 * last card already in the list, using the book query when a book is set and the user query
 * otherwise. Results are appended, and the fragment is told where the new rows begin.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.MyTextCardManager

class LoadMoreFromLocal(
    private val fragment: TagTextCardListFragment
) : () -> Unit {
    override fun invoke() {
        val function: (ArrayList<BaseTextCard>?) -> Unit = { array ->
            if (array != null && array.size > 0) {
                asyncUI {
                    fragment.dataSource.textCardList.addAll(array)
                    // The start index is the old list size: 20 cards plus 10 loaded gives 30 - 10
                    // = 20.
                    fragment.notifyDataChanged(
                        fragment.dataSource.textCardList.size - array.size
                    )
                    fragment.onLoadMoreSuccess()
                }
            } else {
                // A null or empty result is reported as the end of the data.
                asyncUI {
                    fragment.onNoMoreData()
                }
            }
        }
        // With neither a book nor a user set, no query runs and the fragment gets no callback.
        if (fragment.dataSource.book != null) {
            MyTextCardManager.db_getMyTextCardFromLocalInBook(
                fragment.dataSource.book!!.bookid!!,
                fragment.dataSource.textCardList.last().cibdatetime,
                30,
                function
            )
        } else if (fragment.dataSource.user != null) {
            MyTextCardManager.db_getMyTextCardFromLocal(
                fragment.dataSource.textCardList.last().cibdatetime,
                30,
                function
            )
        }
    }
}

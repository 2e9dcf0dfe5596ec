/*
 * Posts a delete request for the book held by the fragment's data source; both callbacks get this
 * request and reach the fragment through its public field. If the data source has no book, the map
 * holds a null bookid.
 */
package com.taltenia.GongMing.UI.Activity.TagCardListPage

import com.taltenia.GongMing.network.YYHttpRequestUtils

/**
 * 删除当前文集，结果交给 DoDeleteCurrentBookCallback / DoDeleteCurrentBookErrorCallback。
 */
class DeleteBookRequest(val fragment: TagTextCardListFragment) : () -> Unit {
    override fun invoke() {
        YYHttpRequestUtils.postRequestForRspBody(
                YYHttpRequestUtils.url_DeleteBook,
                YYHttpRequestUtils.BASE_URL,
                hashMapOf("bookid" to fragment.dataSource.book?.bookid),
                DoDeleteCurrentBookCallback(this),
                DoDeleteCurrentBookErrorCallback(this))
    }
}

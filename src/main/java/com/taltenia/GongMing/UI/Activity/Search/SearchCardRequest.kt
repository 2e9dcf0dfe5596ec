/*
 * Sends the search-card request, with response and error handlers that reach the fragment through
 * this object.
 */
package com.taltenia.GongMing.UI.Activity.Search

import com.taltenia.GongMing.network.YYHttpRequestUtils

class SearchCardRequest(val fragment: YYSearchFragment_YanYan): () -> Unit {
    override fun invoke() {
        // cardListDataSource must be set before invoke is called, or the !! throws.
        YYHttpRequestUtils.getRequestForRspBody(fragment.searchCardUrl(),YYHttpRequestUtils.BASE_URL,fragment.cardListDataSource!!.refreshHttpParams,SearchCardResponseHandler(this),SearchCardErrorHandler(this))
    }
}

package com.taltenia.GongMing.UI.Activity.Search

/**
 * Result of a search data task (YYHttpRequestUtils.searchCard / searchUser), on the main thread:
 * code is SUCCESS, FAILED or DATA_EMPTY; datas is the page that arrived.
 */
interface OnDataTaskCallback<T> {
    fun onCallback(code: Int, error: String, datas: MutableList<T>?)
}

const val SUCCESS = 0
const val FAILED = 1
const val DATA_EMPTY = 2

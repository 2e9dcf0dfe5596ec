package com.taltenia.GongMing.network

import com.taltenia.GongMing.UI.Activity.Search.OnDataTaskCallback

/**
 * A request that runs when exec is called. The job reports its result (code, error text, page)
 * on the main thread, and the callback gets it there.
 */
class YYDataTask<T>(private val job: (done: (Int, String, MutableList<T>?) -> Unit) -> Unit) {
    fun exec(callback: OnDataTaskCallback<T>) {
        job { code, error, datas ->
            callback.onCallback(code, error, datas)
        }
    }
}

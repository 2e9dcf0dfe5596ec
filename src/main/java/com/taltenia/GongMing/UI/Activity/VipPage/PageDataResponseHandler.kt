/*
 * Handles a page-data response. It turns the "product" entry into YanVipPageData, passes a map
 * under "u" to the current user's fillVipData, and refreshes the views on the UI thread. If the
 * map or its product entry is missing, only isRequestingPageData changes.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.view.View
import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Beans.AccountManager
import com.taltenia.GongMing.Utils.LogUtils
import bramenix.kyle.library_third.gson.GsonUtils

class PageDataResponseHandler(private val fragment: VipCenterFragment) : Function1<HashMap<String, Any?>?, Unit> {
    override fun invoke(map: HashMap<String, Any?>?) {
        if (map != null && map["product"] != null) {
            // Converting to JSON and back turns the untyped nested value into the typed class.
            fragment.pageData = GsonUtils.getGsonInstance().fromJson(GsonUtils.getGsonInstance().toJson(map["product"]), YanVipPageData::class.java)
            val u = map["u"]
            if (u != null && u is Map<*, *>) {
                LogUtils.i(map.toString())
                @Suppress("UNCHECKED_CAST")
                AccountManager.getSharedInstance().user.fillVipData(u as Map<String, Any>)
            }
            asyncUI { ->
                fragment.reloadData()
                fragment.refreshControl?.refreshComplete()
                fragment.refreshControl?.visibility = View.VISIBLE
            }
        }
        // This runs on the calling thread, possibly before the queued asyncUI block.
        fragment.isRequestingPageData = false
    }
}

/*
 * A suspend click handler for a coroutine scope; it opens the VIP statement web page and ignores
 * the clicked view.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import android.view.View
import com.taltenia.GongMing.Beans.YYOpenApi
import kotlinx.coroutines.experimental.CoroutineScope

val vipStatementClickListener: suspend CoroutineScope.(View?) -> Unit = {
    YYOpenApi.openWebPage("https://app.sample.example/web/View/vipstatement.html")
}

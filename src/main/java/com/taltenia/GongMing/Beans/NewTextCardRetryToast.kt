/*
 * Shows a retry toast when a new card's response cannot be parsed.
 */
package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.UIUtils

internal val NewTextCardRetryToast = fun() {
    YYToast.makeText(UIUtils.getContext(), "Sorry, 请重试", 1000).show()
}

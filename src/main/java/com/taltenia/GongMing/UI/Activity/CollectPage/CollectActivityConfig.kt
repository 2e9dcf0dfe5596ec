/*
 * Plain mutable settings passed from a caller to CollectActivity and on to CollectFragment; with
 * no fields set, it gives fade animation and Collect mode.
 */
package com.taltenia.GongMing.UI.Activity.CollectPage

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Book

class CollectActivityConfig {
    var title: String? = null
    var closeWhenRightClick = false
    var selectedBookId: String? = null
    var textCard: BaseTextCard? = null
    var onRightIconClicked: ((Book) -> Unit)? = null
    var useSlideActivityAnimation = false
    var useFadeAnimation = true
    var fragmentSwipeBackEnable = false
    var activityType: CollectActivityType = CollectActivityType.Collect
}

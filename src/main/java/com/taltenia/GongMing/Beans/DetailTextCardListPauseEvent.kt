/*
 * Immutable event value holding one TagTextCardListDataSource reference.
 */
package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource

data class DetailTextCardListPauseEvent(val dataSource: TagTextCardListDataSource)

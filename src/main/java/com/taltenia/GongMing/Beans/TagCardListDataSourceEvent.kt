/*
 * Wraps a tag card list data source so it can travel as one event.
 */
package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.UI.Activity.TagCardListPage.TagTextCardListDataSource

data class TagCardListDataSourceEvent(val dataSource: TagTextCardListDataSource)

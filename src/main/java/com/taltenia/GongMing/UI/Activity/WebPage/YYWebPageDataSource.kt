/*
 * Holds the URL, optional POST body and share-hiding flag for one page.
 */
package com.taltenia.GongMing.UI.Activity.WebPage

/**
 * 网页浏览界面的数据源
 *
 */
class YYWebPageDataSource {
    var url: String = ""
    var postString: String? = null

    var hideShare: Boolean = false
}

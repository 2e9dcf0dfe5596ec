/*
 * Gson-parsed section entry: display title, section id, row count and tag list.
 */
package com.taltenia.GongMing.UI.Activity.Find

import com.taltenia.GongMing.Beans.YanTag

public class FindSectionDataItem {
    var linecnt = 0
    var secid : String? = null
    var tagitems : ArrayList<YanTag>? = null
    var title : String = ""
}

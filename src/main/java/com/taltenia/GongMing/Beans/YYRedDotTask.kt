/*
 * Task record filled from a map with an id, a name and an expiry date; storeId joins the id and
 * the name with an underscore.
 */
package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.Utils.DateTimeUtils
import com.taltenia.GongMing.Utils.StringUtils

import java.util.Date

class YYRedDotTask {

    var taskid:String? = null
    var taskname:String? = null
    var expdate: Date? = null

    fun fillData(map:Map<*, *>) {
        this.taskid = StringUtils.getNotNULLStr(map["taskid"])
        this.taskname = StringUtils.getNotNULLStr(map["taskname"])
        // A missing expdate gives the text "null", and that text is what dateFromString receives.
        this.expdate = DateTimeUtils.dateFromString(map["expdate"].toString())
    }

    fun storeId():String? {
        // String concatenation turns a null field into the text null.
        return this.taskid + "_" + this.taskname
    }

}

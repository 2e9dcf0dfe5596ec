package com.taltenia.GongMing.Beans

import java.util.ArrayList

/**
 * Defaults to an empty list when constructed without arguments.
 */
data class NoticeList(var noticelist : ArrayList<Notice> = ArrayList())
{

}

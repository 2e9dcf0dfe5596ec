package com.taltenia.GongMing.Beans

import android.util.Log

import java.io.IOException

object NewNotiCountError : (IOException?, String) -> Unit {

    override fun invoke(exception: IOException?, errmsg: String) {
        // Clears the in-flight flag so later requests are not blocked.
        NoticeManager.isGettingNotice = false
        Log.v("notice","获取notice count失败")
    }
}

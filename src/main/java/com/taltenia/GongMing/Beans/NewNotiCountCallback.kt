package com.taltenia.GongMing.Beans

import com.baidu.searchcraft.library.utils.taskdispatcher.asyncUI
import com.taltenia.GongMing.Utils.StringUtils

class NewNotiCountCallback constructor(private val task : NewNotiCountTask): (HashMap<String,Any?>?) -> Unit {


    override fun invoke(map: HashMap<String, Any?>?) {

        // A missing map or key counts as 0.
        val noticount = StringUtils.getIntValue(map?.get("noticount"), 0)

        if (noticount > 0) {
            //更新 newNoticeCount， 更新UI
            NoticeManager.newNoticeCount += noticount
            asyncUI(NewNotiCountUiUpdate(noticount = noticount))
        }

        // The refresh is posted even when the count is 0 or the map is null.
        asyncUI(NewNotiCountUiRefresh(task))

    }
}

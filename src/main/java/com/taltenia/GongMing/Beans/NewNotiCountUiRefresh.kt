package com.taltenia.GongMing.Beans

/**
 * On the UI thread at the end of a count request: the in-flight flag is cleared and the task's
 * completion gets the current unread count.
 */
class NewNotiCountUiRefresh(private val task: NewNotiCountTask) : () -> Unit {
    override fun invoke() {
        NoticeManager.isGettingNotice = false
        task.completion(NoticeManager.newNoticeCount)
    }
}

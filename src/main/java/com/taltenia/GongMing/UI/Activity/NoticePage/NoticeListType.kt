/*
 * The kinds of list a notice page shows; each kind picks one backing list.
 */
package com.taltenia.GongMing.UI.Activity.NoticePage

enum class NoticeListType {
    Notice,
    JustNotice,
    HotUser,
    MyLike,
    JustMyLike,
    JustMyComment
}

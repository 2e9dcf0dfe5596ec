/*
 * The three ways the comment page fills its list; the refresh and load-more tasks choose their
 * endpoint from it.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

/**
 * 评论页列表的种类：同感与感悟、只看感悟、只看热门感悟
 */
enum class CommentListType {
    LikeAndComment,
    JustComment,
    JustHotComment
}

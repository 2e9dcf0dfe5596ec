/*
 * Mutable inputs for the comment screen, defaulting to the like-and-comment list, auto-refresh and
 * an empty comment list.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.taltenia.GongMing.Beans.BaseTextCard
import com.taltenia.GongMing.Beans.Comment

class CommentActivityDataSource {
    var textCard: BaseTextCard? = null
    var listType: CommentListType = CommentListType.LikeAndComment
    var autoRefresh: Boolean = true
    var commentList: ArrayList<Comment> = ArrayList()
}

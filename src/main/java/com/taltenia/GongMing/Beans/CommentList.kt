/*
 * Mutable holder for comment and hot-comment lists plus a count, which default to empty lists and
 * zero.
 */
package com.taltenia.GongMing.Beans

data class CommentList(

    var commentlist : ArrayList<Comment> = arrayListOf(),
    var hotlist : ArrayList<Comment> = arrayListOf(),
    var count: Int = 0

)

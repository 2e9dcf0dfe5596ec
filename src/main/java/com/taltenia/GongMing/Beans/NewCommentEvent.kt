/*
 * Event data class wrapping one Comment; equality follows that comment.
 */
package com.taltenia.GongMing.Beans

data class NewCommentEvent(val comment: Comment)

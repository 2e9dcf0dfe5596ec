/*
 * Wraps a row view in a holder that binds no data.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MoreHotCommentViewHolder : RecyclerView.ViewHolder {
    constructor(view: View) : super(view) {
    }
}

/*
 * RecyclerView holder for the comment-count row; the item view must be a YYSettingItemView,
 * because the constructor casts it and throws otherwise.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.UI.Component.YYSettingItemView

class CommentCountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var settingItemView: YYSettingItemView? = view as YYSettingItemView
}

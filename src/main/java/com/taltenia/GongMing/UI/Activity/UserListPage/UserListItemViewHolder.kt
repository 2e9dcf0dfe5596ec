/*
 * Binds one row of the user list: an avatar, the user name and a text on the right. fillData keeps
 * the user on the holder and fills all three views from it.
 */
package com.taltenia.GongMing.UI.Activity.UserListPage

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltenia.GongMing.Beans.User
import com.taltenia.GongMing.R

import bramenix.kyle.library_third.GlideApp

class UserListItemViewHolder(view: View) : RecyclerView.ViewHolder(view){
    var user: User? = null
    var avatarImageView : ImageView? = view.findViewById(R.id.ul_item_avatar)
    var userName : TextView? = view.findViewById(R.id.ul_item_username_textview)
    var countTextView : TextView? = view.findViewById(R.id.ul_item_right_textview)

    fun fillData(user: User, showShield: Boolean) {
        this.user = user
        // With no small avatar, the Glide request is cleared before the default image is set, so a
        // recycled row cannot show the previous user's picture.
        if (user.smallavatar != null) {
            GlideApp.with(itemView).load(user.smallavatar).placeholder(R.mipmap.yy_default_avatar).into(avatarImageView!!)
        } else {
            GlideApp.with(itemView).clear(avatarImageView)
            avatarImageView?.setImageResource(R.mipmap.yy_default_avatar)
        }
        userName?.setText(user.username)
        // The right text is chosen in this order: the shield label, then the fan count for users
        // with fans who are not isYY, otherwise empty.
        if (showShield) {
            countTextView?.setText(user.shieldText())
        } else if (user.fanscnt > 0 && !user.isYY()) {
            countTextView?.setText(user.getFansCountString())
        } else {
            countTextView?.setText("")
        }

    }
}

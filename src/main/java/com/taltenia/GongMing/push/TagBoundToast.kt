/*
 * When invoked, shows a long toast with the callback's userTag and the success flag passed in at
 * construction.
 */
package com.taltenia.GongMing.push

import android.widget.Toast

import com.taltenia.GongMing.Utils.UIUtils

internal class TagBoundToast(private val tagCallback: TagCallback, private val success: Boolean) : () -> Unit {

    override fun invoke() {
        Toast.makeText(UIUtils.getContext(), "绑定友盟tag -> ${tagCallback.userTag} --- $success", Toast.LENGTH_LONG).show()
    }
}

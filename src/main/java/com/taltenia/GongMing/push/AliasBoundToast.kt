/*
 * Shows a long toast confirming the user uid was bound as the UMeng alias.
 */
package com.taltenia.GongMing.push

import android.widget.Toast

import com.taltenia.GongMing.Utils.UIUtils

internal object AliasBoundToast : () -> Unit {
    override fun invoke() {
        Toast.makeText(UIUtils.getContext(), "绑定友盟uid成功", Toast.LENGTH_LONG).show()
    }
}

/*
 * Shows a long toast confirming UMeng push registration succeeded, whenever the object is invoked.
 */
package com.taltenia.GongMing.push

import android.widget.Toast

import com.taltenia.GongMing.Utils.UIUtils

internal object RegisterSuccessToast : () -> Unit {
    override fun invoke() {
        Toast.makeText(UIUtils.getContext(), "注册友盟push成功", Toast.LENGTH_LONG).show()
    }
}

package com.taltenia.GongMing.Beans

/**
 * On the UI thread after a valid code: the invited flag is stored and set, then the caller's
 * completion reads CodeManager.isInvited().
 */
internal class CheckCodeSuccessUi(private val success: CheckCodeSuccess) : () -> Unit {
    override fun invoke() {
        CodeManager.saveToLocal()
        CodeManager.isInvited = true
        success.outer.completion?.invoke()
    }
}

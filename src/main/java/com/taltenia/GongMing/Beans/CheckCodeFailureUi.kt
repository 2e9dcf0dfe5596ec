package com.taltenia.GongMing.Beans

/**
 * On the UI thread after a rejected code or a network error: nothing is stored, and the caller's
 * completion sees CodeManager.isInvited() unchanged.
 */
internal class CheckCodeFailureUi(private val failure: CheckCodeFailure) : () -> Unit {
    override fun invoke() {
        failure.outer.completion?.invoke()
    }
}

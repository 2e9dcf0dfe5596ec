// Stand-in for Anko's sdk25-coroutines listeners (not served by the registry): the click handler
// runs as a coroutine with a CoroutineScope receiver and the clicked view. It starts on the
// click's (main) thread at once.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> launchHandler(handler, v) }
}

/** The long click is not consumed (returns false), as in Anko's default. */
fun View.onLongClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnLongClickListener { v ->
        launchHandler(handler, v)
        false
    }
}

private fun launchHandler(handler: suspend CoroutineScope.(v: View?) -> Unit, v: View?) {
    val scope = object : CoroutineScope {
        override val coroutineContext: CoroutineContext = EmptyCoroutineContext
    }
    val block: suspend CoroutineScope.() -> Unit = { handler(v) }
    // An exception in the handler is thrown on, as an uncaught one in Anko's coroutine would be.
    block.startCoroutine(scope, Continuation(EmptyCoroutineContext) { it.getOrThrow() })
}

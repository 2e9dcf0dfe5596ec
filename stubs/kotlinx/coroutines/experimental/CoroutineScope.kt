// Stand-in for kotlinx.coroutines.experimental.CoroutineScope (the pre-1.0 coroutines API that
// Anko's click handlers run in; not served for this Kotlin): the receiver of those handlers.
package kotlinx.coroutines.experimental

import kotlin.coroutines.CoroutineContext

interface CoroutineScope {
    val coroutineContext: CoroutineContext
}

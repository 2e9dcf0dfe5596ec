// Stand-in for Anko's view properties and colour helpers (not served by the registry). The
// colour properties are set-only, as in Anko.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

var TextView.textColor: Int
    get() = throw UnsupportedOperationException("'textColor' property does not have a getter")
    set(v) = setTextColor(v)

var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("'backgroundColor' property does not have a getter")
    set(v) = setBackgroundColor(v)

/** The colour with full alpha. */
val Int.opaque: Int
    get() = this or 0xff000000.toInt()

/** The colour's RGB with the given alpha (0..255). */
fun Int.withAlpha(alpha: Int): Int {
    require(alpha in 0..0xFF)
    return this and 0x00FFFFFF or (alpha shl 24)
}

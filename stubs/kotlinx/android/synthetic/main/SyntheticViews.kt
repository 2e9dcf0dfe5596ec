// Stand-in for the Kotlin Android Extensions' synthetic view lookup (a Gradle-only compiler
// plugin, not served by the registry): the child view whose R.id has the given name, or null
// when there is none. The id is read from R by name because the layouts (and so their ids) may
// not be in R yet when this is compiled.
package kotlinx.android.synthetic.main

import android.view.View
import com.taltenia.GongMing.R

@Suppress("UNCHECKED_CAST")
internal fun <T : View> View.syntheticView(idName: String): T? {
    val id = try {
        R.id::class.java.getField(idName).getInt(null)
    } catch (e: NoSuchFieldException) {
        return null
    }
    return findViewById<View>(id) as T?
}

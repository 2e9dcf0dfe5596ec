/*
 * Tints drawables, either with a colour value or with a colour resource that is first resolved
 * through a context; both paths end in tintDrawable.
 */
package bramenix.kyle.library_third.magicasakura.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object ThemeUtils {

    /** A tinted copy of the drawable, in the given colour. */
    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        // mutate() gives the drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource; wrapping lets DrawableCompat tint it on older API levels
        // too.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }

    fun tintDrawableByColorId(context: Context, drawable: Drawable, colorId: Int): Drawable {
        return tintDrawable(drawable, ContextCompat.getColor(context, colorId))
    }
}

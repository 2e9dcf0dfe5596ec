/*
 * Switches the status-bar icons to dark on Flyme and MIUI by reflection into vendor-only fields
 * and methods. Each setter returns true when the vendor members were found and applied, and false
 * when any step throws, as it does on ROMs without them.
 */
package bramenix.kyle.library_third.utils

import android.app.Activity
import android.view.WindowManager

object StatusBarHelper {

    var statusBarHeight = 0

    /**
     * Flyme's dark status-bar icons: its WindowManager.LayoutParams flag, set by reflection where
     * the ROM has it.
     */
    fun setFlymeStatusBarLightMode(activity: Activity, isLight: Boolean): Boolean {
        return try {
            val lp = activity.window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            // When isLight is true the dark-icon bit is OR-ed in, otherwise it is masked out;
            // other bits of meizuFlags keep their values.
            value = if (isLight) value or bit else value and bit.inv()
            meizuFlags.setInt(lp, value)
            // Assigning the attributes back to the window is what makes it apply the changed
            // flags.
            activity.window.attributes = lp
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * MIUI's dark status-bar icons: its Window.setExtraFlags, called by reflection where the ROM
     * has it.
     */
    fun setMiuiStatusBarLightMode(activity: Activity, isLight: Boolean): Boolean {
        return try {
            val window = activity.window
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
            val setExtraFlags = window.javaClass.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            // The dark-mode flag is passed as the second argument in both cases; the first
            // argument is that flag for dark icons or 0 for light ones.
            setExtraFlags.invoke(window, if (isLight) darkModeFlag else 0, darkModeFlag)
            true
        } catch (e: Exception) {
            false
        }
    }
}

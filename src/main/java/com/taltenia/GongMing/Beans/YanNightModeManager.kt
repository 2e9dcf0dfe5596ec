/*
 * Decides whether the app shows day, night or follow-system mode, persists that choice in shared
 * preferences and pushes it to AppCompat's default night mode. The mode is loaded once, when the
 * object is first used, and only VIP accounts keep a non-day mode. setNightMode stores a new
 * choice, and updateNightModeConfig must then be called to apply it. Color lookups use day and
 * night color maps that are parsed lazily from XML resources and fall back to the normal resource
 * color. Drawables are tinted with an optional cache keyed by name and color.
 */
package com.taltenia.GongMing.Beans

import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.LogUtils
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.UIUtils
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.magicasakura.utils.ThemeUtils

object YanNightModeManager {

    /**
     * Preference keys: the first holds an older boolean night flag, the second the integer mode
     * that replaces it.
     */
    private var sp_nightMode = "sp_nightMode"
    private var SPKey_NewNightMode = "SPKey_NewNightMode"
    var YanNightMode_Day = 1
        private set
    var YanNightMode_Night = 2
        private set
    var YanNightMode_Auto = 3
        private set
    var curNightMode = YanNightMode_Auto

    fun canShowAutoNight():Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    fun isNight():Boolean {
        // Auto follows the system setting, so Auto gives night only while the system ui mode is
        // night.
        return curNightMode == YanNightMode_Night || curNightMode == YanNightMode_Auto && getSysNightMode()
    }

    private var isNight:Boolean = false
    fun setNight(isNight:Boolean) {
        this.isNight = isNight
    }

    var theme: Resources.Theme? = null

    fun getSysNightMode(): Boolean {
        // If any part of the chain is null the comparison is null == YES, which yields false, so
        // day is assumed.
        return ContextUtils.appContext.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    fun reCheckNightMode() {
        // Non-VIP accounts are left untouched; for VIP the current mode is written back to
        // preferences and applied.
        if (AccountManager.getSharedInstance().isVip()) {
            setNightMode(curNightMode)
            updateNightModeConfig()
        }
    }

    init {
        sp_nightMode = "sp_nightMode"
        SPKey_NewNightMode = "SPKey_NewNightMode"
        YanNightMode_Day = 1
        YanNightMode_Night = 2
        YanNightMode_Auto = 3

        curNightMode = YanNightMode_Auto

        // Non-VIP accounts are forced to Day without reading preferences, so a stored Night or
        // Auto is ignored for them.
        if (!AccountManager.getSharedInstance().isVip()) {
            curNightMode = YanNightMode_Day
        }
        else if (!SPUtils.getInstance(ContextUtils.appContext).containsKey(SPKey_NewNightMode)) {
            if (SPUtils.getInstance(ContextUtils.appContext).getBoolean(sp_nightMode, false)) {
                curNightMode = YanNightMode_Night
            }
            else {
                curNightMode = YanNightMode_Day
            }
        }
        else {
            // The default for a missing stored value is Auto only on Android 10 (Q) and above,
            // otherwise Day.
            curNightMode = SPUtils.getInstance(ContextUtils.appContext).getInt(SPKey_NewNightMode, if (canShowAutoNight()) YanNightMode_Auto else YanNightMode_Day)
        }
    }

    /**
     * Stores the mode but changes nothing visible; updateNightModeConfig applies it.
     */
    fun setNightMode(night:Int) {
        curNightMode = night
        SPUtils.getInstance(ContextUtils.appContext).putInt(SPKey_NewNightMode, curNightMode)
        LogUtils.i("000isnight2 : ${curNightMode}")
    }

    fun nightImageAlpha():Float {
        return NightImageAlpha()
    }

    fun updateNightModeConfig() {
        AppCompatDelegate.setDefaultNightMode(if (isNight()) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }

    fun tintImageView(imageView: ImageView?) {
        imageView?.let {
            it.drawable?.let {
                val drawable = ThemeUtils.tintDrawable(it, UIUtils.getColor(R.color.basicGray))
                imageView.setImageDrawable(drawable)
            }
        }
    }

    /**
     * The tag records the night state the image was last tinted for, so repeated calls in the same
     * mode skip tinting.
     */
    fun tintImageViewWithTagMark(imageView: ImageView?) {
        imageView?.let{
            it.drawable?.let {
                if (imageView.tag != null && imageView.tag is Boolean && imageView.tag as Boolean == isNight()) {
                    LogUtils.i("imageview no need to tint")
                    // Because let is inline, this return exits the whole function, not just the
                    // lambda.
                    return
                }

                tintImageView(imageView)
                imageView.tag = isNight()
            }
        }
    }

    /**
     * Holds tinted drawables keyed by cache name plus color; entries are never removed here.
     */
    private var tintImageCache: HashMap<String,Drawable>? = HashMap()

    fun tintImage(image: Drawable?, color: Int): Drawable? {
        return tintImage(image, color, false, "")
    }

    fun tintImage(image: Drawable?, color: Int, cache: Boolean, cacheName: String): Drawable? {
        if (image == null)
            return null

        // For example cacheName "icon" and color 255 give the key "icon255".
        val keyName = "$cacheName$color"
        // On a cache hit the stored drawable is returned and the image passed in is ignored.
        if (cache && tintImageCache?.contains(keyName) == true) {
            return tintImageCache?.get(keyName)
        }

        val drawable = ThemeUtils.tintDrawable(image, color)

        if (cache && drawable != null) {
            tintImageCache?.set(keyName, drawable)
        }

        return drawable
    }

    fun getColorById(colorId:Int):Int {
        return getColorById(colorId, isNight())
    }

    fun getColorById(colorId:Int,night:Boolean):Int {
        // Both maps are built together on the first lookup.
        if (nightColorDic == null) {
            buildColorDic()
        }

        // The entry name of R.color.sysLightGray is "sysLightGray"; a leading "color/" is stripped
        // in case it appears.
        var colorName = UIUtils.getResource().getResourceEntryName(colorId);   //sysLightGray
        if (colorName.startsWith("color/"))
            colorName = colorName.substring(6)

        if (night) {
            // The mode map is used when it has the name; otherwise the plain resource color is
            // returned, so colors missing from the XML keep their normal value.
            return nightColorDic?.let {
                if (it.containsKey(colorName)) {
                    it.get(colorName)
                }
                else {
                    UIUtils.getResource().getColor(colorId)
                }
            } ?: UIUtils.getResource().getColor(colorId)
        }
        else {
            return dayColorDic?.let {
                if (it.containsKey(colorName)) {
                    it.get(colorName)
                }
                else {
                    UIUtils.getResource().getColor(colorId)
                }
            } ?: UIUtils.getResource().getColor(colorId)
        }
    }

    private var nightColorDic: HashMap<String,Int>? = null
    private var dayColorDic: HashMap<String,Int>? = null

    private fun buildColorDic() {
        nightColorDic = HashMap<String,Int>()
        // The night map is filled from xml/colors_night and the day map from xml/colors_day.
        val parser1 = UIUtils.getResource().getXml(com.taltenia.GongMing.R.xml.colors_night)
        parseColorXML(parser1, nightColorDic!!)

        dayColorDic = HashMap<String,Int>()
        val parser2 = UIUtils.getResource().getXml(com.taltenia.GongMing.R.xml.colors_day)
        parseColorXML(parser2, dayColorDic!!)
    }

    /**
     * Fills colorDic from elements shaped like <color name="basicGray">#888888</color>, which maps
     * basicGray to opaque 0xFF888888. On a parse or IO error parsing stops, entries read so far
     * are kept, and the parser is always closed.
     */
    private fun parseColorXML(parser: XmlResourceParser, colorDic:HashMap<String,Int>) {
        try {
            var eventType = parser.eventType

            var highlightNightTextColorStr:String? = null
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {

                        val tag = parser.name
                        if (tag.equals("color")) {
                            // The first attribute is taken as the color name, whatever that
                            // attribute is called.
                            highlightNightTextColorStr = parser.getAttributeValue(0)
                        }
                    }

                    XmlPullParser.TEXT -> {
                        val text = parser.text
                        // The remembered name stays set after the element ends and is replaced by
                        // the next color tag.
                        if (highlightNightTextColorStr != null && text != null) {
                            colorDic.set(highlightNightTextColorStr, Color.parseColor(text));
                        }
                    }

                    XmlPullParser.END_TAG -> {

                    }
                }

                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            parser.close()
        }
    }
}

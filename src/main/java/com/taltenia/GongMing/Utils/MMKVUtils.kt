/*
 * Provides one shared multi-process MMKV store and moves widget settings from SPUtils into it
 * exactly once. compatWidgetValues first normalises the theme in SPUtils, then copies selected
 * keys with compatInt and compatString. Last, it sets the HasCompatWidgetValues flag so later
 * calls return immediately.
 */
package com.taltenia.GongMing.Utils

import android.content.Context
import com.taltenia.GongMing.widget.YanWidgetProvider
import com.tencent.mmkv.MMKV

class MMKVUtils{
    companion object{

        private var mmkv: MMKV ?= null
        public fun getInstance(context: Context?): MMKV {
            // The instance is created lazily, so the first call must pass a non-null context.
            // Otherwise mmkv stays null and the !! throws.
            if (mmkv == null && context != null) {
                mmkv = MMKV.mmkvWithID("BrameNixCommon", MMKV.MULTI_PROCESS_MODE)
            }
            return mmkv!!
        }

        public fun compatWidgetValues(context: Context){
            getInstance(context)
            val isCompat = mmkv?.decodeBool("HasCompatWidgetValues", false) ?: false
            if(isCompat)
            {
                return
            }
            //默认主题
            var ttype :Int = SPUtils.getInstance(context).getInt(YanWidgetProvider.SPKEY_THEMETYPE, YanWidgetProvider.Theme_AutoBg)

            // The white theme is rewritten in SPUtils as the pure theme with an all-white colour
            // pattern. This happens before copying, so compatString picks up the new pattern.
            if(ttype == YanWidgetProvider.Theme_White){//白色主题改为纯色主题
                ttype = YanWidgetProvider.Theme_Pure
                SPUtils.getInstance(context).putInt(YanWidgetProvider.SPKEY_THEMETYPE,ttype)
                SPUtils.getInstance(context).putString(YanWidgetProvider.SPKEY_WIDGET_COLOR_PATTERN,"#ffffff,#ffffff")
            }

            // The theme type is copied only when MMKV has none yet and the stored theme is
            // Theme_Bg. Any other theme value is not copied here.
            if(mmkv?.containsKey(YanWidgetProvider.SPKEY_THEMETYPE) == false && ttype == YanWidgetProvider.Theme_Bg){//MMKV中还没有主题时才迁移背景主题
                compatInt(context,YanWidgetProvider.SPKEY_THEMETYPE )
            }
            compatInt(context,YanWidgetProvider.SPKEY_WIDBGALPHA )
            compatInt(context,YanWidgetProvider.SPKEY_WIDTEXTSIZE )
            compatString(context, YanWidgetProvider.SPKEY_WIDGET_COLOR_PATTERN )
            compatString(context, YanWidgetProvider.SPKEY_WIDGETBG)
            compatString(context, YanWidgetProvider.WidgetCurrentSaveCardJson)

            // The flag is written last, so an exception before this point leaves it unset and the
            // migration runs again on the next call.
            mmkv?.encode("HasCompatWidgetValues",  true)
        }

        public fun compatInt(context: Context, key: String){
            getInstance(context)
            // Keys absent from SPUtils are skipped, so MMKV is not filled with the 0 or
            // empty-string defaults.
            if(!SPUtils.getInstance(context).containsKey(key)){
                return
            }
            mmkv?.encode(key, SPUtils.getInstance(context).getInt(key, 0))
        }

        public fun compatString(context: Context, key: String){
            getInstance(context)
            if(!SPUtils.getInstance(context).containsKey(key)){
                return
            }
            mmkv?.encode(key, SPUtils.getInstance(context).getString(key, ""))
        }
    }
}

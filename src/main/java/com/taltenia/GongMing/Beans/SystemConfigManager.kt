/*
 * Key-value settings store backed by the "conf" SharedPreferences file, with both maps saved as
 * JSON under "config" and "ucconfig". Loading restores both maps, then seeds missing defaults.
 * Reads prefer the clearable map, and clearData empties only that map.
 */
package com.taltenia.GongMing.Beans

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import com.taltenia.GongMing.Utils.DateTimeUtils
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils

object SystemConfigManager {
  private var config  = HashMap<String, Any>()
  private var unClearableConfig  = HashMap<String, Any>()
  private var SP_NAME="conf"
  private val sp = ContextUtils.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

  /**
   * One editor is reused for every save and clearData; commit writes synchronously.
   */
  private val spEditor: SharedPreferences.Editor = sp.edit()

  init {
    val pref = sp.getString("config",null)
    if(pref != null){
      // Gson turns untyped values into its default types, so a number stored as Int comes back as
      // a Double, for example 3 becomes 3.0.
      config  = GsonUtils.gsonInstance.fromJson(pref, object : TypeToken<HashMap<String, Any>>(){}.type)
    }

    val pref2 = sp.getString("ucconfig",null)
    if(pref2 != null){
      unClearableConfig  = GsonUtils.gsonInstance.fromJson(pref2, object : TypeToken<HashMap<String, Any>>(){}.type)
    }

    // This runs after both maps are loaded, so only keys absent from storage get defaults.
    initDefaultConfigs()
  }

  private fun initDefaultConfigs() {
    if(config[SysConf_LastCheckNoticeTime] == null){
      setConfig(SysConf_LastCheckNoticeTime, DateTimeUtils.getCurrentTime(), false)
    }
    if(config[SysConf_HasShowHint_DetailPage] == null){
      setConfig(SysConf_HasShowHint_DetailPage, false, false)
    }
    if(config[SysConf_HasShowHint_EditBook] == null){
      setConfig(SysConf_HasShowHint_EditBook, false, false)
    }
    // A single commit persists the seeded defaults together with both loaded maps.
    save()
  }

  fun setConfig(confName: String, value: Any, saveNow: Boolean){
    this.config[confName] = value
    if(saveNow){
      save()
    }
  }

  fun setUnClearableConfig(confName: String, value: Any, saveNow: Boolean){
    this.unClearableConfig[confName] = value
    if(saveNow){
      save()
    }
  }

  //读取配置信息
  fun getConf(confName: String): Any? {

    val tmp = this.config[confName]
    val tmp2 = this.unClearableConfig[confName]
    // When a key exists in both maps, the clearable map's value wins.
    if(tmp != null){
      return tmp
    }
    if(tmp2 != null){
      return tmp2
    }
    return null
  }

  /**
   * Every save rewrites both maps in full, whichever one changed.
   */
  private fun save(){
    var json = GsonUtils.gsonInstance.toJson(this.config)
    //保存到Preference
    spEditor.putString("config", json)

    json = GsonUtils.gsonInstance.toJson(this.unClearableConfig)
    //保存到Preference
    spEditor.putString("ucconfig", json)
    spEditor.commit()
  }

  /**
   * Defaults are seeded only in init, so after this call getConf returns null for seeded keys
   * until they are set again.
   */
  fun clearData(){
    this.config.clear()
    spEditor.remove("config")
    spEditor.commit()
  }
}

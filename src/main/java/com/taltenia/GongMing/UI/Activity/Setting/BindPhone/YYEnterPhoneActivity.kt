/*
 * Hosts the phone-entry fragment in a shared container layout and hands it the data source stored
 * by the previous screen, or a default one when none was stored.
 */
package com.taltenia.GongMing.UI.Activity.Setting.BindPhone

import android.os.Bundle

import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.Beans.YYSmsManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class YYEnterPhoneActivity: YYFragmentActivity() {
    private var bindPhoneFragment: YYEnterPhoneFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(false)
        setUsePushAnimation(true)
        super.onCreate(savedInstanceState)
        YYSmsManager.requestSmsTemplateId()
        //获取从上个界面传入的分发对象
        val data = IntentExtraManager.fetchExtra("YYEnterPhoneActivity")
        setContentView(R.layout.activity_common)
        bindPhoneFragment = YYEnterPhoneFragment()
        // A missing extra, or one of another type, falls back to a default source, so the fragment
        // never gets a null data source.
        if (data is YYEnterPhoneDataSource) {
            bindPhoneFragment?.dataSource = data
        } else {
            bindPhoneFragment?.dataSource = YYEnterPhoneDataSource()
        }
        addFragmentToView(R.id.yy_common_activity_root, bindPhoneFragment)
    }
}

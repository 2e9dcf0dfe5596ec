package com.taltenia.GongMing.UI.Activity.VipPage

/**
 * 会员功能项：图标资源、标题、说明（点击后弹窗展示）。
 */
data class VipFeatureItem(val resourceId: Int, val title: String, val desc: String)

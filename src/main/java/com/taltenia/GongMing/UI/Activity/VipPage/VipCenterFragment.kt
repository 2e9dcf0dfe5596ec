package com.taltenia.GongMing.UI.Activity.VipPage

/**
 * Payment platform codes: 1 for WeChat Pay, 2 for Alipay.
 */
val PayPlatform_Wechat: Int = 1;
val PayPlatform_Alipay: Int = 2;

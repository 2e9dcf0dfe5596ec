/*
 * Wraps a WeChat OpenSDK BaseResp so it can be passed around as one event value.
 */
package com.taltenia.GongMing.Beans

import com.tencent.mm.opensdk.modelbase.BaseResp

data class WxPayRespEvent(val resp: BaseResp)

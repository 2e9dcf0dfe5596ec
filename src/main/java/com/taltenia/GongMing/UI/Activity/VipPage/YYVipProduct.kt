package com.taltenia.GongMing.UI.Activity.VipPage

/**
 * 会员商品（getvipproduct 返回的年费 / 永久商品之一）：下单时上传 pid。
 * 价格与 YanVipPageData 一致，为整数。
 */
class YYVipProduct {
    var pid: Int = 0
    var name: String? = null
    var price: Int = 0
    var originPrice: Int = 0
}

/*
 * A plain holder for two products, yearly and permanent, each with an id, title, description,
 * price and original price. An original price left at 0 falls into the plain-price branch of
 * YanPriceItemView.fillData.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

class YanVipPageData {

    var yearpid : Int = 1
    var yeartitle : String ?= null
    var yeardesc : String ?= null
    var yearprice : Int = 0
    var yearprice_origin : Int = 0

    var permanentpid : Int = 2
    var permanenttitle : String ?= null
    var permanentdesc : String ?= null
    var permanentprice : Int = 0
    var permanentprice_origin : Int = 0

}

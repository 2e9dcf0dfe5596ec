/*
 * Holds the fragment type, normal by default, and an optional custom title.
 */
package com.taltenia.GongMing.UI.Activity.Setting.BindPhone

class YYEnterPhoneDataSource {
    var fragType: Int = YYEnterPhoneFragment.type_Normal
    var cusTitle: String? = null
}

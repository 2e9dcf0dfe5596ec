/*
 * Carries ChooseTemplateActivity's parameters; a null isChangeLayout is read as false.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import com.taltenia.GongMing.Beans.BaseTextCard

class ChooseTemplateActivityDataSource {
    var textCard: BaseTextCard? = null
    var isChangeLayout: Boolean? = null
}

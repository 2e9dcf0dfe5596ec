/*
 * Keeps the user's chosen font-size step and turns it into a text scaling ratio. The step is
 * loaded from stored config when the object is first used, callers may change fontChooseStep, and
 * saveToLocal writes it back as a string.
 */
package com.taltenia.GongMing.UI.Activity.Setting

import com.taltenia.GongMing.Beans.SystemConfigManager
import com.taltenia.GongMing.Beans.SysConf_FontSize

object YYFontSizeManager {
    /**
     * Each step adds fontStepPercent to a base of 1.05; for example, step 2 gives 1.05 + 2 × 0.05
     * = 1.15, and step 0 gives 1.05.
     */
    val fontSizeRatio: Double
        get() = 1.05 + fontChooseStep * com.taltenia.GongMing.UI.Activity.Setting.fontStepPercent

    fun saveToLocal() {
        SystemConfigManager.setUnClearableConfig(SysConf_FontSize, fontChooseStep.toString(), true)
    }

    /**
     * This initializer runs before the init block below because it is declared first, so a stored
     * value overwrites the default of 0.
     */
    var fontChooseStep = 0

    init {
        val fontStep = SystemConfigManager.getConf(SysConf_FontSize)
        fontStep?.let {
            // The stored value must parse as an integer, or toInt throws; if nothing is stored,
            // the step stays 0.
            fontChooseStep = it.toString().toInt()
        }
    }
}

/*
 * Card and fragment type NewTextCardActivity uses to pick its fragment.
 */
package com.taltenia.GongMing.UI.Activity.CreateCardPage

import com.taltenia.GongMing.Beans.BaseTextCard

data class NewTextCardActivityConfig (
    val textCard: BaseTextCard?,
    val fragmentType: Int,
    var showNewMusicFragment: Boolean = false
)

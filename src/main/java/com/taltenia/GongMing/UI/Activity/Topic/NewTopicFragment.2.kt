package com.taltenia.GongMing.UI.Activity.Topic

/**
 * Only the string value is looked up, so editing it, not the name, changes the key.
 */
val SPKEY_HasShowCreateTopicHint = "HS_CreateTopc" // 是否展示过创建话题的弹层引导

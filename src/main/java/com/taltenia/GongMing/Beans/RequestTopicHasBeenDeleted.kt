package com.taltenia.GongMing.Beans

/** 当某条话题已经被删除时的Event */
data class RequestTopicHasBeenDeleted(val topic: BaseTextCard)

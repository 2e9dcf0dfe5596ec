package com.taltenia.GongMing.Beans

//事件通知：标签列表变化了
data class YanTagListChangedEvent(val hashcode:Int)

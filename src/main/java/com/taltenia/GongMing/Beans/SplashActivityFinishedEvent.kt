package com.taltenia.GongMing.Beans

/**
 *  加载完毕事件
 */
data class SplashActivityFinishedEvent(val i: Int)

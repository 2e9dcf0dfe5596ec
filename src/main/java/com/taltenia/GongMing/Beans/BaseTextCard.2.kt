package com.taltenia.GongMing.Beans

//无资源的文字便签卡片
const val TextCardMediaType_Normal: Int = 0

//音乐卡片
const val TextCardMediaType_Music: Int = 1

//话题卡片
const val TextCardMediaType_Topic: Int = 2

//单品图片
const val TextCardMediaType_OnePic: Int = 3

package com.taltenia.GongMing.Beans

val YYMusicState_Stop = 0
val YYMusicState_Pause = 1
val YYMusicState_Downloading = 2
val YYMusicState_Playing = 3

val MaxCacheMusicCount = 12

/**
 * Progress is measured against this maximum, so 500 is halfway.
 */
val MusicProgressMaxValue = 1000

val YYMusicLoop_Single = 0
val YYMusicLoop_List = 1

val SPKey_LoopType = "SPKey_LoopType"

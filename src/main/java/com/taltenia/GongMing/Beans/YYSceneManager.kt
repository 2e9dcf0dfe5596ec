package com.taltenia.GongMing.Beans

val MusicScene_Feed = 1
val MusicScene_Square = 2
val MusicScene_Book = 3

object YYSceneManager {

    /**
     * Defaults to the square scene until set; not synchronized.
     */
    var musicScene = MusicScene_Square

}

/*
 * Scene ids for the music play list, and a process-wide holder of the current scene.
 */
package com.taltenia.GongMing.Beans

val musicScene_Feed = 1
val musicScene_Square = 2
val musicScene_Book = 3

object YYSceneManager {

    var musicScene = musicScene_Square
        /**
         * JvmName renames the generated setter so it does not clash with setMusicScene on the JVM.
         */
        @JvmName("setMusicSceneValue") set

    fun setMusicScene(scene: Int) {
        musicScene = scene
    }

}

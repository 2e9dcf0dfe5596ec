/*
 * A MediaPlayer that stores the path last passed to setDataSource(String) in datasourceUrl.
 */
package com.taltenia.GongMing.Utils

import android.media.MediaPlayer

class YYMediaPlayer : MediaPlayer() {
    var datasourceUrl: String? = null
    override fun setDataSource(path: String) {
        super.setDataSource(path)
        datasourceUrl = path
    }
}

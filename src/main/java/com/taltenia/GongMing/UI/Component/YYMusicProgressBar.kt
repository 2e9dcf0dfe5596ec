/*
 * Wraps the music progress layout, inflated by either constructor, as a full-size child and
 * exposes its two time labels and seek bar as public fields. It has no logic of its own: callers
 * set the label text and drive the seek bar directly. Both constructors set the same three fields
 * from the same ids.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import com.taltenia.GongMing.R

class YYMusicProgressBar : FrameLayout {
    var leftTime: TextView? = null
    var rightTime: TextView? = null
    var seekBar: SeekBar? = null

    constructor(context: Context) : super(context) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.ui_music_progress, null)
        addView(contentView, ViewGroup.LayoutParams(-1, -1))
        leftTime = contentView.findViewById(R.id.music_pb_lefttime)
        rightTime = contentView.findViewById(R.id.music_pb_righttime)
        seekBar = contentView.findViewById(R.id.music_pb_seekbar)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.ui_music_progress, null)
        addView(contentView, ViewGroup.LayoutParams(-1, -1))
        leftTime = contentView.findViewById(R.id.music_pb_lefttime)
        rightTime = contentView.findViewById(R.id.music_pb_righttime)
        seekBar = contentView.findViewById(R.id.music_pb_seekbar)
    }
}

/*
 * Hosts a CommentFragment and hands it a CommentActivityDataSource fetched from IntentExtraManager
 * under "CommentActivity". Slide and push animations are turned on and fade is turned off before
 * the base onCreate runs.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import android.os.Bundle

import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class CommentActivity : YYFragmentActivity() {

    private var commentFragment: CommentFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The nullable cast lets a missing extra through as null, but an extra of another type
        // throws ClassCastException.
        val dataSource: CommentActivityDataSource? = IntentExtraManager.fetchExtra("CommentActivity") as CommentActivityDataSource?
        this.setSwipeBackEnable(true)
        this.setTransparentStatusBar(false)
        this.setUseFadeAnimation(false)
        this.setUseSlideActivityAnimation(true)
        this.setUsePushAnimation(true)
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_comment)
        this.commentFragment = CommentFragment()
        this.commentFragment?.dataSource = dataSource

        this.addFragmentToView(R.id.yy_cm_activity_root, commentFragment)
    }
}

/*
 * Implements every PtrUIHandler callback with an empty body. Attaching it to a PtrFrameLayout
 * therefore adds no visual response to pulling, refreshing, completion or reset.
 */
package com.taltenia.GongMing.UI.Activity.CommentPage

import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrUIHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.indicator.PtrIndicator

class CommentPtrUiHandler: PtrUIHandler {
    override fun onUIRefreshBegin(frame: PtrFrameLayout) {
    }

    override fun onUIRefreshPrepare(frame: PtrFrameLayout) {
    }

    override fun onUIPositionChange(
        frame: PtrFrameLayout,
        isUnderTouch: Boolean,
        status: Byte,
        ptrIndicator: PtrIndicator
    ) {
    }

    override fun onUIRefreshComplete(frame: PtrFrameLayout) {
    }

    override fun onUIReset(frame: PtrFrameLayout) {
    }
}

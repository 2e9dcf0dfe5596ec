/*
 * A PtrUIHandler whose reset, prepare, begin, complete and position-change callbacks all do
 * nothing. Attaching it adds no header animation or state of its own.
 */
package com.taltenia.GongMing.UI.Activity.VipPage

import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrUIHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.indicator.PtrIndicator

class VipCenterPtrUIHandler : PtrUIHandler {
    override fun onUIReset(frame: PtrFrameLayout) {
    }

    override fun onUIRefreshPrepare(frame: PtrFrameLayout) {
    }

    override fun onUIRefreshBegin(frame: PtrFrameLayout) {
    }

    override fun onUIRefreshComplete(frame: PtrFrameLayout) {
    }

    override fun onUIPositionChange(frame: PtrFrameLayout, isUnderTouch: Boolean, status: Byte, ptrIndicator: PtrIndicator) {
    }
}

/*
 * Implements each of the five PtrUIHandler callbacks with an empty body, so a frame that notifies
 * it on reset, prepare, begin, complete or position change sees no effect from this handler.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrFrameLayout
import com.taltenia.GongMing.UI.Component.PtrRefresh.PtrUIHandler
import com.taltenia.GongMing.UI.Component.PtrRefresh.indicator.PtrIndicator

/**
 * 个人中心下拉刷新的附加处理：头部动画由 StoreHouseHeader 完成，这里不做额外的界面变化。
 */
internal class RefreshUiHandler : PtrUIHandler {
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

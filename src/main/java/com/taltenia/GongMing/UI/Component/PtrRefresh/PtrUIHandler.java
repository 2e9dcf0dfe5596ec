package com.taltenia.GongMing.UI.Component.PtrRefresh;

import com.taltenia.GongMing.UI.Component.PtrRefresh.indicator.PtrIndicator;

/**
 * Follows the pull: prepare when the header starts to show, position changes while it moves, begin
 * and complete around the refresh, reset once it is closed again.
 */
public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}

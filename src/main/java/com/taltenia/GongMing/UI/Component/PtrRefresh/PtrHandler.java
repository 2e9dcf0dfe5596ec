package com.taltenia.GongMing.UI.Component.PtrRefresh;

import android.view.View;

/**
 * Decides whether a pull may start and starts the refresh when the header is released past its
 * refresh offset (or when autoRefresh runs).
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}

// Stand-in for the BeiZi ad SDK's splash ad (not served by the registry): no ad service is
// reached, so loading reports a failure (onAdFailedToLoad, posted to the main thread as the SDK
// calls back) and the splash moves on.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {

    private static final int ERROR_NO_AD = -1;

    private final AdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(Context context, View skipView, String adUnitId, AdListener listener, long totalTime) {
        this.listener = listener;
    }

    public void loadAd(int width, int height) {
        if (listener != null) {
            handler.post(() -> listener.onAdFailedToLoad(ERROR_NO_AD));
        }
    }

    /** Nothing loads, so there is nothing to show. */
    public void show(ViewGroup container) {
    }

    /** Drops a pending callback once the host goes away. */
    public void cancel(Context context) {
        handler.removeCallbacksAndMessages(null);
    }
}

// Stand-in for the BeiZi ad SDK's ad listener (not served by the registry).
package com.beizi.fusion;

public interface AdListener {

    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdTick(long millisUnitFinished);

    void onAdClicked();
}

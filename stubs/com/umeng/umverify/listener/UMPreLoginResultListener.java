// Stand-in for U-Verify's pre-login listener (not served by the registry).
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}

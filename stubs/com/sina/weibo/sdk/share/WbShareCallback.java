// Stand-in for the Weibo SDK's share result callback (the served SDK loads native libraries the
// JVM cannot load).
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {

    void onComplete();

    void onError(UiError error);

    void onCancel();
}

// Stand-in for the Weibo SDK's app registration details (the registry serves the SDK, but it
// loads native libraries the JVM cannot load): nothing reads them, as no Weibo service is reached.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public final class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}

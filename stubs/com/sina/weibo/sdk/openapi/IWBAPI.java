// Stand-in for the Weibo SDK's API (the served SDK loads native libraries the JVM cannot load).
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

public interface IWBAPI {

    void registerApp(Context context, AuthInfo authInfo, SdkListener listener);

    /** Login through the Weibo app. */
    void authorizeClient(Activity activity, WbAuthListener listener);

    /** Hands the Weibo app's login result (from onActivityResult) to the login listener. */
    void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data);

    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);
}

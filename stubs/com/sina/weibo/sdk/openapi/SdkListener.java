// Stand-in for the Weibo SDK's init listener (the served SDK loads native libraries the JVM cannot
// load).
package com.sina.weibo.sdk.openapi;

public interface SdkListener {

    void onInitSuccess();

    void onInitFailure(Exception e);
}

// Stand-in for the Weibo SDK's share message (the served SDK loads native libraries the JVM cannot
// load).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public ImageObject imageObject;
    public MediaObject mediaObject;
}

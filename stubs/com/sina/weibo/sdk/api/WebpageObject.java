// Stand-in for the Weibo SDK's shared web page (the served SDK loads native libraries the JVM
// cannot load).
package com.sina.weibo.sdk.api;

public class WebpageObject extends MediaObject {

    public String defaultText;
}

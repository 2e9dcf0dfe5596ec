// Stand-in for the Weibo SDK's shared media (the served SDK loads native libraries the JVM cannot
// load): the fields a shared item carries.
package com.sina.weibo.sdk.api;

public abstract class MediaObject {

    public String identify;
    public String title;
    public byte[] thumbData;
    public String actionUrl;
}

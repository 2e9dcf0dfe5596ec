// Stand-in for UMeng push's alias callback (not served by the registry).
package com.umeng.message.api;

public interface UPushAliasCallback {

    void onMessage(boolean success, String message);
}
